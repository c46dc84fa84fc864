package com.aldelin.sgcp.bean;

/**
 * What an edit or list screen was opened for. Passed between screens as a Serializable extra
 * ("action").
 */
public enum Action {
    Add, Edit, View, Select, Reply, Forward
}
