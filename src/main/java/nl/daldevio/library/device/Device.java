/*
 * An empty class; LoxxSensorLogEntry extends it and inherits no members from it.
 */
package nl.daldevio.library.device;

public class Device {}
