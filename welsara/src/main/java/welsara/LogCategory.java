package welsara;

enum LogCategory {
    QUEUED
}
