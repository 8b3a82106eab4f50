/*
 * Holds one scheduled switch action: its trigger, time and offset, days, active flag, and hue,
 * saturation and brightness.
 */
package nl.daldevio.library.device;

import java.util.List;

public class SwitchTimer {

	private int id;
	private String action;
	private Trigger trigger;
	private String time;
	private int offset;
	private List<Integer> days;
	private boolean active;

	private int hue, saturation, brightness;

	@Override
	public String toString() {
		// Calls days.toString() directly, so days must be set before this object is printed.
		return getClass().getSimpleName() + " { id=" + id + ", action=" + action + ", trigger=" + trigger + ", time=" + time + ", offset=" + offset + ", days=" + days.toString()
				+ ", active=" + active + " hue: " + hue + " sat: " + saturation + " bri: " + brightness + "}";
	}
	
	public enum Trigger {
		Sunset,
		Sunrise,
		OnTime
	}
	
}
