<?xml version="1.0" encoding="UTF-8"?>
<!--
  h2s: one HML sign (hamnosys_sign) -> one Gestural SiGML sign (hamgestural_sign).
  XSLT 1.0, no extensions.
  hamnosys_sign -> hamgestural_sign (attributes copied); hamnosys_nonmanual -> sign_nonmanual;
  every other inner element -> the element of the same name, with attributes from its own leaf
  children (the empty ham* symbol elements, by the table below), then its inner children in order.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes" indent="no"/>

<!-- Symbol classes, space separated and space padded. -->
<xsl:variable name="SHAPE" select="'
    hamfist hamflathand hamfinger2 hamfinger23 hamfinger23spread hamfinger2345 hampinch12
    hampinchall hampinch12open hamcee12 hamceeall hamceeopen '"/>
<xsl:variable name="THUMB" select="' hamthumboutmod hamthumbacrossmod hamthumbopenmod '"/>
<xsl:variable name="BEND" select="'
    hamfingerstraightmod hamfingerbendmod hamfingerhookmod hamdoublebent hamdoublehooked '"/>
<xsl:variable name="DIGIT" select="'
    hamthumb hamindexfinger hammiddlefinger hamringfinger hampinky '"/>
<xsl:variable name="LOC" select="'
    hamhead hamheadtop hamforehead hameyebrows hameyes hamnose hamnostrils hamear hamearlobe
    hamcheek hamlips hamtongue hamteeth hamchin hamunderchin hamneck hamshouldertop hamshoulders
    hamchest hamstomach hambelowstomach hamneutralspace hamupperarm hamelbow hamelbowinside
    hamlowerarm hamwristback hamwristpulse hamthumbball hampalm hamhandback hamthumbside
    hampinkyside hamfingertip hamfingernail hamfingerpad hamfingermidjoint hamfingerbase
    hamfingerside '"/>
<xsl:variable name="SIDE" select="' hamlrat hamlrbeside '"/>
<xsl:variable name="CONTACT" select="'
    hamclose hamtouch haminterlock hamcross hamarmextended hambehind hambrushing '"/>
<xsl:variable name="WRIST" select="' hamnodding hamswinging hamtwisting hamstircw hamstirccw '"/>
<xsl:variable name="MANNER" select="' hamfast hamslow hamtense hamrest hamhalt '"/>
<xsl:variable name="REPEAT" select="'
    hamrepeatfromstart hamrepeatfromstartseveral hamrepeatcontinue hamrepeatcontinueseveral
    hamrepeatreverse '"/>

<!-- Value words that are not simply the symbol name less "ham" (and the digit numbers). -->
<xsl:variable name="W" select="'
    hamflathand:flat hamceeopen:cee12open hamthumboutmod:out hamthumbacrossmod:across
    hamthumbopenmod:opposed hamfingerstraightmod:straight hamfingerbendmod:bent
    hamfingerhookmod:hooked hamdoublebent:dblbent hamdoublehooked:dblhooked hamthumb:1
    hamindexfinger:2 hammiddlefinger:3 hamringfinger:4 hampinky:5 hamlrat:right_at
    hamlrbeside:right_beside hamsmallmod:small hamlargemod:big hamrepeatfromstart:fromstart
    hamrepeatfromstartseveral:fromstart_several hamrepeatcontinue:continue
    hamrepeatcontinueseveral:continue_several hamrepeatreverse:reverse '"/>

<!-- Non-manuals: hnm element = tier/element/attribute, in tier order. -->
<xsl:variable name="NM" select="'
    hnm_shoulder=shoulder_tier/shoulder_movement/movement
    hnm_body=body_tier/body_movement/movement hnm_head=head_tier/head_movement/movement
    hnm_eyegaze=eyegaze_tier/eye_gaze/direction hnm_eyebrows=facialexpr_tier/eye_brows/movement
    hnm_eyelids=facialexpr_tier/eye_lids/movement hnm_nose=facialexpr_tier/nose/movement
    hnm_mouthgesture=mouthing_tier/mouth_gesture/movement
    hnm_mouthpicture=mouthing_tier/mouth_picture/picture
    hnm_extra=extra_tier/extra_movement/movement '"/>
<xsl:variable name="TIERS" select="'
    shoulder_tier body_tier head_tier eyegaze_tier facialexpr_tier mouthing_tier extra_tier '"/>

<!-- Text input, or a DOM element as the (only) top node: take its first sign. -->
<xsl:template match="/">
  <xsl:apply-templates select="descendant::hamnosys_sign[1]"/>
</xsl:template>

<xsl:template match="hamnosys_sign">
  <hamgestural_sign>
    <xsl:copy-of select="@*"/>
    <xsl:apply-templates select="*"/>
  </hamgestural_sign>
</xsl:template>

<!-- The one generic rule for inner elements: leaves give attributes, inner children follow. -->
<xsl:template match="*">
  <xsl:element name="{name()}">
    <xsl:if test="self::sign_manual and split_handconfig">
      <xsl:attribute name="both_hands">true</xsl:attribute>
    </xsl:if>
    <xsl:apply-templates select="*[not(*) and starts-with(name(), 'ham')]" mode="attr"/>
    <xsl:apply-templates select="*[* or not(starts-with(name(), 'ham'))]"/>
  </xsl:element>
</xsl:template>

<!-- The table: one leaf -> "name=value" pairs, space separated. -->
<xsl:template match="*" mode="attr">
  <xsl:variable name="n" select="name()"/>
  <xsl:variable name="k" select="concat(' ', $n, ' ')"/>
  <xsl:variable name="w">
    <xsl:call-template name="word"/>
  </xsl:variable>
  <xsl:variable name="av">
    <xsl:choose>
      <xsl:when test="contains($SHAPE, $k)">handshape=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($THUMB, $k)">thumbpos=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($BEND, $k)">
        <xsl:if test="not(preceding-sibling::*[1][contains($DIGIT, concat(' ', name(), ' '))])">mainbend=<xsl:value-of select="$w"/></xsl:if>
      </xsl:when>
      <xsl:when test="contains($DIGIT, $k) and (parent::location_hand or parent::fingerplay)">
        <xsl:if test="not(preceding-sibling::*[contains($DIGIT, concat(' ', name(), ' '))])">digits=<xsl:for-each select="../*[contains($DIGIT, concat(' ', name(), ' '))]"><xsl:call-template name="word"/></xsl:for-each></xsl:if>
      </xsl:when>
      <xsl:when test="contains($DIGIT, $k)">
        <xsl:for-each select="following-sibling::*[not(contains($DIGIT, concat(' ', name(), ' ')))][1][contains($BEND, concat(' ', name(), ' '))]">bend<xsl:value-of select="$w"/>=<xsl:call-template name="word"/></xsl:for-each>
      </xsl:when>
      <xsl:when test="contains($LOC, $k)">location=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($SIDE, $k)">side=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($CONTACT, $k)">contact=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="starts-with($n, 'hamextfinger')">extfidir=<xsl:value-of select="substring-after($n, 'hamextfinger')"/></xsl:when>
      <xsl:when test="starts-with($n, 'hampalm')">palmor=<xsl:value-of select="substring-after($n, 'hampalm')"/></xsl:when>
      <xsl:when test="starts-with($n, 'hammove')">direction=<xsl:value-of select="substring-after($n, 'hammove')"/></xsl:when>
      <xsl:when test="starts-with($n, 'hamcircle')">axis=<xsl:value-of select="substring-after($n, 'hamcircle')"/></xsl:when>
      <xsl:when test="starts-with($n, 'hamclock')">
        <xsl:choose>
          <xsl:when test="preceding-sibling::*[starts-with(name(), 'hamclock')]">end=</xsl:when>
          <xsl:otherwise>start=</xsl:otherwise>
        </xsl:choose>
        <xsl:value-of select="substring-after($n, 'hamclock')"/>
      </xsl:when>
      <xsl:when test="starts-with($n, 'hamellipse')">ellipse_direction=<xsl:value-of select="substring-after($n, 'hamellipse')"/></xsl:when>
      <xsl:when test="starts-with($n, 'hamarc')">curve=<xsl:value-of select="substring-after($n, 'hamarc')"/></xsl:when>
      <xsl:when test="$n = 'hamwavy' or $n = 'hamzigzag'">zigzag_style=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="$n = 'hamsmallmod' or $n = 'hamlargemod'">size=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($MANNER, $k)">manner=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="$n = 'hamincreasing' or $n = 'hamdecreasing'">size_change=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($WRIST, $k)">motion=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="contains($REPEAT, $k)">repetition=<xsl:value-of select="$w"/></xsl:when>
      <xsl:when test="$n = 'hamalternatingmotion' and parent::rpt_motion">alternating=true</xsl:when>
      <xsl:when test="$n = 'hamalternatingmotion'">outofphase=true</xsl:when>
      <xsl:when test="$n = 'hamsymmpar'">both_hands=true</xsl:when>
      <xsl:when test="$n = 'hamsymmlr'">both_hands=true lr_symm=true</xsl:when>
      <xsl:when test="$n = 'hamnondominant'">nondominant=true</xsl:when>
      <!-- hamreplace, hamnomotion, hamfingerplay: no attribute -->
    </xsl:choose>
  </xsl:variable>
  <xsl:call-template name="put">
    <xsl:with-param name="l" select="normalize-space($av)"/>
  </xsl:call-template>
</xsl:template>

<!-- The value word of the context symbol: from $W, else its name less "ham". -->
<xsl:template name="word">
  <xsl:variable name="m" select="substring-before(substring-after($W, concat(' ', name(), ':')), ' ')"/>
  <xsl:choose>
    <xsl:when test="$m != ''"><xsl:value-of select="$m"/></xsl:when>
    <xsl:otherwise><xsl:value-of select="substring(name(), 4)"/></xsl:otherwise>
  </xsl:choose>
</xsl:template>

<!-- Adds the attributes of a list "a=v a=v ...". -->
<xsl:template name="put">
  <xsl:param name="l"/>
  <xsl:if test="$l != ''">
    <xsl:variable name="av" select="substring-before(concat($l, ' '), ' ')"/>
    <xsl:attribute name="{substring-before($av, '=')}">
      <xsl:value-of select="substring-after($av, '=')"/>
    </xsl:attribute>
    <xsl:call-template name="put">
      <xsl:with-param name="l" select="substring-after($l, ' ')"/>
    </xsl:call-template>
  </xsl:if>
</xsl:template>

<!-- Non-manuals: one tier per non-empty group, in tier order; children in input order. -->
<xsl:template match="hamnosys_nonmanual">
  <xsl:if test="*[contains($NM, concat(' ', name(), '='))]">
    <sign_nonmanual>
      <xsl:call-template name="tiers">
        <xsl:with-param name="l" select="$TIERS"/>
      </xsl:call-template>
    </sign_nonmanual>
  </xsl:if>
</xsl:template>

<xsl:template name="tiers">
  <xsl:param name="l"/>
  <xsl:if test="$l != ''">
    <xsl:variable name="t" select="substring-before($l, ' ')"/>
    <xsl:variable name="c" select="*[contains($NM, concat(' ', name(), '=', $t, '/'))]"/>
    <xsl:if test="$c">
      <xsl:element name="{$t}">
        <xsl:apply-templates select="$c" mode="nm"/>
      </xsl:element>
    </xsl:if>
    <xsl:call-template name="tiers">
      <xsl:with-param name="l" select="substring-after($l, ' ')"/>
    </xsl:call-template>
  </xsl:if>
</xsl:template>

<xsl:template match="*" mode="nm">
  <!-- "element/attribute" for this hnm element -->
  <xsl:variable name="ea" select="substring-after(substring-before(substring-after($NM, concat(' ', name(), '=')), ' '), '/')"/>
  <xsl:element name="{substring-before($ea, '/')}">
    <xsl:attribute name="{substring-after($ea, '/')}">
      <xsl:value-of select="@tag | @picture"/>
    </xsl:attribute>
  </xsl:element>
</xsl:template>

</xsl:stylesheet>
