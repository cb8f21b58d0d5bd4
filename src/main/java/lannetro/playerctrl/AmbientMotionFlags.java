package lannetro.playerctrl;

/**
 * Whether ambient motion is on, as a <code>player_settings</code> element gives it.
 */
public class AmbientMotionFlags {

/**
 * Fixed at construction; a new object is needed to change it.
 */
protected final boolean ambient;

public AmbientMotionFlags(boolean amb) { this.ambient = amb; }

public boolean isAmbient() { return this.ambient; }

} // class AmbientMotionFlags
