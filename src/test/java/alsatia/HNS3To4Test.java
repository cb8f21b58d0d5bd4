package alsatia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dralaro.HNSSign;

class HNS3To4Test {

   private static String man(String hns3) {
      // Only the manual is checked here; the non-manual and gloss are fixed placeholders.
      return new HNS3To4().convert(new HNSSign(hns3, "hnm", "G", null)).man();
   }

   @Test
   void convertRewritesTheManualInHNS4OrderKeepingNonManualAndGloss() {
      // The expected manual has one more symbol than the source, so the conversion must add a
      // symbol, not only reorder.
      HNSSign h4 = new HNS3To4().convert(new HNSSign(
            // flat hand, thumb-across, bent; fingertip+pad before thumb+index; wrist pulse
            "39B\u0094\u0096\u008c\u008d\u0088", "hnm", "G", null));
      assertEquals("3B9\u008c\u008d\u0094\u0095\u008a\u0087\u008a", h4.man());
      // The non-manual and the gloss must pass through the conversion unchanged.
      assertEquals("hnm", h4.nonMan());
      assertEquals("G", h4.gloss());
      // symmetry + straight + large; elbow; pinch-all + index finger
      assertEquals("1\u00b6A3\u0085j", man("1A\u00b63\u0084"));
      assertEquals(";Q", man(";\u008dQ"));
   }

   @Test
   void extendedFingerPairsAreReorderedWhereverTheyStand() {
      // The expected strings show the reordered pair, with any following symbol left in place.
      assertEquals("3YPL", man("3PYL"));
      assertEquals("3YP", man("3PY"));   // a pair ending the manual
      // A different second symbol leaves the order as it was.
      assertEquals("3PJ", man("3PJ"));   // no pair: unchanged
   }
}
