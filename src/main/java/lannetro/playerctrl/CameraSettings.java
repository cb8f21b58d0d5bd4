package lannetro.playerctrl;

/**
 * The camera a <code>player_settings</code> element gives.
 */
public class CameraSettings {

/**
 * Held exactly as the attribute gives it; no check is made here.
 */
protected final String camera;

public CameraSettings(String cam) { this.camera = cam; }

public String getCamera() { return this.camera; }

} // class CameraSettings
