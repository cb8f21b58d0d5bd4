<?xml version="1.0" encoding="UTF-8"?>
<!--
  g2h: one Gestural SiGML sign (hamgestural_sign) -> one hns_sign holding hamnosys_nonmanual
  (if there are non-manual tiers) and hamnosys_manual, whose children are the empty HamNoSys
  symbol elements in the order HNSToHML's grammar reads them, so that HamNoSys written in that
  order survives H -> G -> H unchanged. XSLT 1.0, no extensions.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes" indent="no"/>

<!-- Attributes written before a node's children, and after them, in canonical order. -->
<xsl:variable name="HEAD" select="'handshape thumbpos mainbend bend1 bend2 bend3 bend4 bend5
    extfidir palmor digits location side direction axis motion'"/>
<xsl:variable name="TAIL" select="'contact curve zigzag_style start end ellipse_direction
    size_change size manner repetition alternating'"/>

<!-- Symbol name = "ham" + prefix + value, the prefix by attribute ... -->
<xsl:variable name="P" select="'
    extfidir:extfinger palmor:palm direction:move axis:circle start:clock end:clock
    ellipse_direction:ellipse curve:arc '"/>
<!-- ... except for these values (of unprefixed attributes) and the digit numbers. -->
<xsl:variable name="R" select="'
    flat:hamflathand cee12open:hamceeopen out:hamthumboutmod across:hamthumbacrossmod
    opposed:hamthumbopenmod straight:hamfingerstraightmod bent:hamfingerbendmod
    hooked:hamfingerhookmod dblbent:hamdoublebent dblhooked:hamdoublehooked 1:hamthumb
    2:hamindexfinger 3:hammiddlefinger 4:hamringfinger 5:hampinky right_at:hamlrat
    right_beside:hamlrbeside small:hamsmallmod big:hamlargemod fromstart:hamrepeatfromstart
    fromstart_several:hamrepeatfromstartseveral continue:hamrepeatcontinue
    continue_several:hamrepeatcontinueseveral reverse:hamrepeatreverse '"/>

<!-- Non-manuals: tier order, and gestural element -> hnm element. -->
<xsl:variable name="TIERS" select="'
    shoulder_tier body_tier head_tier eyegaze_tier facialexpr_tier mouthing_tier extra_tier '"/>
<xsl:variable name="NM" select="'
    shoulder_movement:hnm_shoulder body_movement:hnm_body head_movement:hnm_head
    eye_gaze:hnm_eyegaze eye_brows:hnm_eyebrows eye_lids:hnm_eyelids nose:hnm_nose
    mouth_gesture:hnm_mouthgesture mouth_picture:hnm_mouthpicture extra_movement:hnm_extra '"/>

<!-- Text input, or a DOM element as the (only) top node: take its first sign. -->
<xsl:template match="/">
  <xsl:apply-templates select="descendant::hamgestural_sign[1]"/>
</xsl:template>

<xsl:template match="hamgestural_sign">
  <hns_sign>
    <xsl:copy-of select="@*"/>
    <xsl:if test="sign_nonmanual/*/*[contains($NM, concat(' ', name(), ':'))]">
      <hamnosys_nonmanual>
        <xsl:for-each select="sign_nonmanual/*/*[contains($NM, concat(' ', name(), ':'))]">
          <xsl:sort select="string-length(substring-before($TIERS, concat(' ', name(..), ' ')))" data-type="number"/>
          <xsl:element name="{substring-before(substring-after($NM, concat(' ', name(), ':')), ' ')}">
            <xsl:choose>
              <xsl:when test="self::mouth_picture">
                <xsl:attribute name="picture"><xsl:value-of select="@picture"/></xsl:attribute>
              </xsl:when>
              <xsl:otherwise>
                <xsl:attribute name="tag"><xsl:value-of select="@movement | @direction"/></xsl:attribute>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:element>
        </xsl:for-each>
      </hamnosys_nonmanual>
    </xsl:if>
    <hamnosys_manual>
      <xsl:apply-templates select="sign_manual"/>
    </hamnosys_manual>
  </hns_sign>
</xsl:template>

<xsl:template match="sign_manual">
  <xsl:choose>
    <xsl:when test="@lr_symm = 'true'"><hamsymmlr/></xsl:when>
    <xsl:when test="@both_hands = 'true' and not(split_handconfig)"><hamsymmpar/></xsl:when>
  </xsl:choose>
  <xsl:if test="@outofphase = 'true'"><hamalternatingmotion/></xsl:if>
  <xsl:if test="@nondominant = 'true'"><hamnondominant/></xsl:if>
  <xsl:apply-templates select="*"/>
</xsl:template>

<!-- Every other node: opening symbol, HEAD attributes, children (with brackets), TAIL
     attributes; a pair node (split_*, handconstellation) is "( a + b )", TAIL, the rest. -->
<xsl:template match="*">
  <xsl:variable name="n" select="name()"/>
  <xsl:variable name="pair" select="starts-with($n, 'split_') or $n = 'handconstellation'"/>
  <xsl:choose>
    <xsl:when test="$n = 'seq_motion'"><hamseqbegin/></xsl:when>
    <xsl:when test="$pair or $n = 'par_motion'"><hamparbegin/></xsl:when>
    <xsl:when test="$n = 'fingerplay'"><hamfingerplay/></xsl:when>
    <xsl:when test="$n = 'nomotion'"><hamnomotion/></xsl:when>
    <xsl:when test="$n = 'changeposture'"><hamreplace/></xsl:when>
  </xsl:choose>
  <xsl:call-template name="syms">
    <xsl:with-param name="l" select="$HEAD"/>
  </xsl:call-template>
  <xsl:choose>
    <xsl:when test="$pair">
      <xsl:apply-templates select="*[1]"/>
      <hamplus/>
      <xsl:apply-templates select="*[2]"/>
      <hamparend/>
    </xsl:when>
    <xsl:otherwise>
      <xsl:apply-templates select="*"/>
      <xsl:if test="$n = 'seq_motion'"><hamseqend/></xsl:if>
      <xsl:if test="$n = 'par_motion'"><hamparend/></xsl:if>
    </xsl:otherwise>
  </xsl:choose>
  <xsl:call-template name="syms">
    <xsl:with-param name="l" select="$TAIL"/>
  </xsl:call-template>
  <xsl:if test="$pair">
    <xsl:apply-templates select="*[position() &gt; 2]"/>
  </xsl:if>
</xsl:template>

<!-- The symbols of the context node's attributes named in the list, in list order. -->
<xsl:template name="syms">
  <xsl:param name="l"/>
  <xsl:if test="$l != ''">
    <xsl:apply-templates select="@*[name() = substring-before(concat($l, ' '), ' ')]" mode="sym"/>
    <xsl:call-template name="syms">
      <xsl:with-param name="l" select="substring-after($l, ' ')"/>
    </xsl:call-template>
  </xsl:if>
</xsl:template>

<xsl:template match="@*" mode="sym">
  <xsl:choose>
    <xsl:when test="name() = 'digits'">
      <xsl:call-template name="digits">
        <xsl:with-param name="d" select="string(.)"/>
      </xsl:call-template>
    </xsl:when>
    <xsl:when test="starts-with(name(), 'bend')">
      <xsl:call-template name="sym">
        <xsl:with-param name="w" select="substring-after(name(), 'bend')"/>
      </xsl:call-template>
      <xsl:call-template name="sym">
        <xsl:with-param name="w" select="string(.)"/>
      </xsl:call-template>
    </xsl:when>
    <xsl:when test="name() = 'alternating'">
      <xsl:if test=". = 'true'"><hamalternatingmotion/></xsl:if>
    </xsl:when>
    <xsl:otherwise>
      <xsl:call-template name="sym">
        <xsl:with-param name="w" select="string(.)"/>
        <xsl:with-param name="p" select="substring-before(substring-after($P, concat(' ', name(), ':')), ' ')"/>
      </xsl:call-template>
    </xsl:otherwise>
  </xsl:choose>
</xsl:template>

<xsl:template name="digits">
  <xsl:param name="d"/>
  <xsl:if test="$d != ''">
    <xsl:call-template name="sym">
      <xsl:with-param name="w" select="substring($d, 1, 1)"/>
    </xsl:call-template>
    <xsl:call-template name="digits">
      <xsl:with-param name="d" select="substring($d, 2)"/>
    </xsl:call-template>
  </xsl:if>
</xsl:template>

<!-- One empty symbol element for value word $w (with attribute prefix $p). -->
<xsl:template name="sym">
  <xsl:param name="w"/>
  <xsl:param name="p" select="''"/>
  <xsl:variable name="m" select="substring-before(substring-after($R, concat(' ', $w, ':')), ' ')"/>
  <xsl:choose>
    <xsl:when test="$p = '' and $m != ''"><xsl:element name="{$m}"/></xsl:when>
    <xsl:otherwise><xsl:element name="{concat('ham', $p, $w)}"/></xsl:otherwise>
  </xsl:choose>
</xsl:template>

</xsl:stylesheet>
