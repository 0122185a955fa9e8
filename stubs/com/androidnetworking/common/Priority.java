// Stand-in for Fast Android Networking's request priority (library not served); requests run in arrival order.
package com.androidnetworking.common;

public enum Priority {
    LOW, HIGH
}
