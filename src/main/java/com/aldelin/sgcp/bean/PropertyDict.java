package com.aldelin.sgcp.bean;

/**
 * A dictionary entry from action_dicts, cached in SQLite per domain name.
 */
public class PropertyDict extends PropertyDictSimple {
    private static final long serialVersionUID = 1L;
}
