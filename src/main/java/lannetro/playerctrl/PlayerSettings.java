package lannetro.playerctrl;

import org.w3c.dom.Element;

/**
 * The player settings a <code>player_settings</code> element gives: its
 * <code>avatar</code>, <code>speed</code>, <code>camera</code> and
 * <code>ambient</code> attributes.  An absent attribute leaves that part null.
 */
public class PlayerSettings {

protected AvatarSettings avatarSettings;
protected TimeSettings timeSettings;
protected CameraSettings cameraSettings;
protected AmbientMotionFlags ambients;

public PlayerSettings(Element psel) {
  String avatar = attr(psel, "avatar");
  String speed = attr(psel, "speed");
  String camera = attr(psel, "camera");
  String ambient = attr(psel, "ambient");
  // Each part is built only when its attribute is present, so every getter may return null and
  // callers must check.
  avatarSettings = ( avatar == null ? null : new AvatarSettings(avatar) );
  timeSettings = ( speed == null ? null : new TimeSettings(speed) );
  cameraSettings = ( camera == null ? null : new CameraSettings(camera) );
  // Boolean.parseBoolean gives true only for "true" in any letter case; any other present value
  // gives flags built from false.
  ambients = ( ambient == null ? null : new AmbientMotionFlags(Boolean.parseBoolean(ambient)) );
}

public AvatarSettings getAvatarSettings() { return this.avatarSettings; }

public TimeSettings getTimeSettings() { return this.timeSettings; }

public CameraSettings getCameraSettings() { return this.cameraSettings; }

public AmbientMotionFlags getAmbients() { return this.ambients; }

/**
 * Replaces a part after construction; passing null leaves the part as an absent attribute would.
 */
public void updateAvatarSettings(AvatarSettings as) { this.avatarSettings = as; }

public void updateCameraSettings(CameraSettings cs) { this.cameraSettings = cs; }

/**
 * The attribute's value, or null if the element does not have it.
 */
private static String attr(Element el, String name) {
  return ( el.hasAttribute(name) ? el.getAttribute(name) : null );
}

} // class PlayerSettings
