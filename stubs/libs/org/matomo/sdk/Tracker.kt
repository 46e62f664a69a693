// A plain stand-in for the Matomo Tracker, which can't be had here: it tracks nothing.
package org.matomo.sdk

class Tracker
