package com.aldelin.lib.dialog;

/**
 * Common type of the result listeners of the option and picker dialogs (single/multi option, date,
 * area). Each dialog's own listener adds its result method.
 */
public interface OptionListener {
}
