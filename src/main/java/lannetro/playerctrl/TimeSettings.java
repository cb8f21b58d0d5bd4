package lannetro.playerctrl;

/**
 * The signing speed a <code>player_settings</code> element gives.
 */
public class TimeSettings {

/**
 * Kept as the attribute's text; it is not parsed as a number here.
 */
protected final String speed;

public TimeSettings(String spd) { this.speed = spd; }

public String getSpeed() { return this.speed; }

} // class TimeSettings
