package com.example.tellme;

public final class R {
    private R() {
    }
}
