// A plain stand-in for Crashlytics, which can't be had here: it reports nothing.
package com.crashlytics.android

class Crashlytics
