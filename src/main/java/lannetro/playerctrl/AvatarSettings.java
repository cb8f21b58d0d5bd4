package lannetro.playerctrl;

/**
 * The avatar a <code>player_settings</code> element names.
 */
public class AvatarSettings {

/**
 * Kept as given, including null, and fixed once constructed.
 */
protected final String avatar;

public AvatarSettings(String avr) { this.avatar = avr; }

public String getAvatar() { return this.avatar; }

} // class AvatarSettings
