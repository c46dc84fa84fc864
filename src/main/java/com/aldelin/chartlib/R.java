package com.aldelin.chartlib;

public final class R {
}
