/*
 * Holds one sign's SiGML text and gloss along with four optional player-setting parts: avatar,
 * timing, camera and ambient motion flags. Any of those parts may be null. They can be set all at
 * once from a PlayerSettings object, one at a time, or only where still empty by supplementing.
 * hasPlayerSettings reports whether any of the four parts is present.
 */
package lannetro;

import lannetro.playerctrl.AmbientMotionFlags;
import lannetro.playerctrl.AvatarSettings;
import lannetro.playerctrl.CameraSettings;
import lannetro.playerctrl.PlayerSettings;
import lannetro.playerctrl.TimeSettings;

/**
 * Container for gloss text, corresponding SiGML text, and player settings
 * (avatar, timing, camera and ambient motion flags).
 */
public class GSiGMLSign {

/**
 * SiGML text for the sign; returned unchanged by getSiGMLForSign.
 */
protected String         signText;
protected String         gloss;
protected AvatarSettings avatarSettings;
protected TimeSettings   timeSettings;
protected CameraSettings cameraSettings;
protected AmbientMotionFlags amFlags;

/**
 * All four settings are nulled first, so with a null psttngs the sign ends up carrying no player
 * settings at all.
 */
public GSiGMLSign(String gsigml, String glss, PlayerSettings psttngs) {
  this.signText = gsigml;
  this.gloss = glss;
  this.avatarSettings = null;
  this.timeSettings = null;
  this.cameraSettings = null;
  this.amFlags = null;
  setPlayerSettings(psttngs);
}



/**
 * Stores every argument as given, so any settings argument may be null.
 */
public GSiGMLSign(
  String gsigml, String glss,
  AvatarSettings avr, TimeSettings tim, CameraSettings cam,
  AmbientMotionFlags amf
) {
  this.signText = gsigml;
  this.gloss = glss;
  this.avatarSettings = avr;
  this.timeSettings = tim;
  this.cameraSettings = cam;
  this.amFlags = amf;
}


/**
 * Copies field references through the getters, so the new sign shares the same settings objects as
 * the source rather than duplicates.
 */
public GSiGMLSign(GSiGMLSign sign) {
  this(
    sign.getSiGMLForSign(),
    sign.getGloss(),
    sign.getAvatarSettings(),
    sign.getTimeSettings(),
    sign.getCameraSettings(),
    sign.getAmbientMotionFlags()
  );
}



/**
 * A null ps leaves the current settings untouched. A non-null ps overwrites all four parts,
 * including with any nulls that ps returns.
 */
public void setPlayerSettings(PlayerSettings ps) {
  if ( null != ps ) {
    this.avatarSettings = ps.getAvatarSettings();
    this.timeSettings = ps.getTimeSettings();
    this.cameraSettings = ps.getCameraSettings();
    this.amFlags = ps.getAmbients();
  }
}



public void setAvatarSettings(AvatarSettings as) { this.avatarSettings = as; }

public void setTimeSettings(TimeSettings ts) { this.timeSettings = ts; }

public void setCameraSettings(CameraSettings cs) { this.cameraSettings = cs; }

/**
 * Fills the avatar, camera and ambient parts only where they are still null, so values already set
 * win over ps. A null ps does nothing.
 */
public void supplementPlayerSettings(PlayerSettings ps) {
  if ( ps != null ) {
    if ( avatarSettings == null ) {
      avatarSettings = ps.getAvatarSettings();
    }
    if ( cameraSettings == null ) {
      cameraSettings = ps.getCameraSettings();
    }
    if ( amFlags == null ) {
      amFlags = ps.getAmbients();
    }
  }
}



public String getSiGMLForSign() { return this.signText; }

public String getGloss() { return this.gloss; }

public CameraSettings getCameraSettings() { return this.cameraSettings; }

public AvatarSettings getAvatarSettings() { return this.avatarSettings; }

public TimeSettings getTimeSettings() { return this.timeSettings; }

public AmbientMotionFlags getAmbientMotionFlags() { return this.amFlags; }



/**
 * True as soon as any one of the four parts is non-null; a sign with only camera settings counts
 * as having player settings.
 */
public boolean hasPlayerSettings() {
  return
    this.avatarSettings != null ||
    this.timeSettings   != null ||
    this.cameraSettings != null ||
    this.amFlags != null;
}



} // class GSiGMLSign
