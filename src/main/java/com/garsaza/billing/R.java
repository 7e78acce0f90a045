package com.garsaza.billing;

public final class R {

    private R() {

    }
}
