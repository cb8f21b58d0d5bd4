/*
 * Converts the manual string of an HNSSign by running a fixed series of regular-expression
 * rewrites over it, each step working on the previous step's output, so their order matters. The
 * steps swap adjacent symbol runs, reorder a pair after a symmetry prefix, replace single symbols
 * with other sequences, and finally reorder some direction symbols when paired directions occur.
 * The non-manual and gloss values are passed through unchanged into a new HNSSign. The char
 * constants are inserted into bracketed regex character classes that these helpers use as
 * patterns.
 */
package alsatia;

import dralaro.HNSSign;

public class HNS3To4 {
	
	private static char HNS_SYMM_PAR = '0', HNS_SYMM_LR = '1';
	private static String HNS_SYMM = "[" + HNS_SYMM_PAR + HNS_SYMM_LR + "]";
	
	private static char HNS_FIST = '2', HNS_FLAT_HAND = '3';
	
	private static char HNS_HAND_2 = '4', HNS_HAND_23 = '5', HNS_HAND_23_S = '6';
	private static char HNS_HAND_2345 = '7';

	private static char HNS_PINCH_12 = ':', HNS_PINCH_ALL = ';', HNS_PINCH_12_OPEN = '<';
	private static char HNS_CEE_12 = '=', HNS_CEE_ALL = '>', HNS_CEE_12_OPEN = '?';

	
	private static char HNS_TH_OUT = '8', HNS_TH_ACROSS = '9', HNS_TH_OPEN = '@';
	private static String HNS_TH_MOD = "[" + HNS_TH_OUT + HNS_TH_ACROSS + HNS_TH_OPEN + "]";
	
	private static char HNS_FI_STRGHT = 'A', HNS_FI_BEND = 'B', HNS_FI_HOOK = 'C';
	private static char HNS_DBL_BEND = 'E', HNS_DBL_HOOK = 'F';
	private static String HNS_BEND_MOD = "[" + HNS_FI_STRGHT + HNS_FI_BEND + HNS_FI_HOOK +
											   HNS_DBL_BEND + HNS_DBL_HOOK + "]";

	private static char HNS_EFD_U = 'H', HNS_EFD_UR = 'I', HNS_EFD_R = 'J', HNS_EFD_DR = 'K';
	private static char HNS_EFD_D = 'L', HNS_EFD_DL = 'M', HNS_EFD_L = 'N', HNS_EFD_UL = 'O';
	
	private static char HNS_EFD_OL = 'P', HNS_EFD_O = 'Q', HNS_EFD_OR = 'R';
	private static char HNS_EFD_IL = 'S', HNS_EFD_I = 'T', HNS_EFD_IR = 'U';
	private static char HNS_EFD_UI = 'V', HNS_EFD_DI = 'W', HNS_EFD_DO = 'X', HNS_EFD_UO = 'Y';

	private static String HNS_EFD_2DIR = "[" + HNS_EFD_UR + HNS_EFD_DR + HNS_EFD_DL + HNS_EFD_UL +
									 		   HNS_EFD_OL + HNS_EFD_OR + HNS_EFD_IL + HNS_EFD_IR +
									 		   HNS_EFD_UI + HNS_EFD_DI + HNS_EFD_DO + HNS_EFD_UO + "]";
	/**
	 * Matches any two consecutive symbols from HNS_EFD_2DIR, such as HNS_EFD_UR followed by
	 * HNS_EFD_DR.
	 */
	private static String HNS_EFD_2DIR_PAIR = HNS_EFD_2DIR + HNS_EFD_2DIR;
	
	private static char HNS_BEHIND = 'j';
	
	private static char HNS_ELBOW = '\u0084', HNS_ELBOW_INSIDE = '\u0085', HNS_WRIST_BACK = '\u0087',
						HNS_WRIST_PULSE = '\u0088', HNS_PALM = '\u008a', HNS_HAND_BACK = '\u008b';
	
	private static char HNS_THUMB = '\u008c';
	private static char HNS_FI_2 = '\u008d', HNS_FI_3 = '\u008e', HNS_FI_4 = '\u008f', HNS_FI_5 = '\u0090';
	
	private static char HNS_FI_TIP = '\u0094', HNS_FI_NAIL = '\u0095';
	private static char HNS_FI_PAD = '\u0096', HNS_FI_MID = '\u0097';
	private static char HNS_FI_BASE = '\u0098', HNS_FI_SIDE = '\u0099', HNS_MOVE_CROSS = '\u00b3', HNS_MOVE_X = '\u00b4';
	public static final char MOVE_CROSS() {
		return HNS_MOVE_CROSS; }
	public static final char MOVE_X() {
		return HNS_MOVE_X; }
	
	private static char HNS_SMALL_MOD = '\u00b5', HNS_LARGE_MOD = '\u00b6';
	
	private static char HNS_PAR_BEGIN = '\u00be', HNS_PAR_END = '\u00bf';
	public static final char PAR_BEGIN() {
		return HNS_PAR_BEGIN; }
	public static final char PAR_END() {
		return HNS_PAR_END; }
	
	private static char HNS_SEQ_BEGIN = '\u00d5', HNS_SEQ_END = '\u00d6';
	public static final char SEQ_BEGIN() {
		return HNS_SEQ_BEGIN; }
	public static final char SEQ_END() {
		return HNS_SEQ_END; }
	/**
	 * Maps HNS_PAR_BEGIN to HNS_PAR_END and HNS_SEQ_BEGIN to HNS_SEQ_END; any other char comes
	 * back unchanged.
	 */
	public static final char PS_END(char ps) {
		
		return (
			(ps == HNS_PAR_BEGIN)
			? HNS_PAR_END :
				(ps == HNS_SEQ_BEGIN)
				? HNS_SEQ_END : ps); }
	
	private static char HNS_RPT_START_1 = '\u00d1', HNS_RPT_START_SEV = '\u00d2';
	private static char HNS_RPT_CONT_1 = '\u00d3', HNS_RPT_CONT_SEV = '\u00d4';
	private static char HNS_RPT_REVERSE = '\u00d8';
	
	public static final boolean IS_RPT(char ch) {
		return (
			(ch == HNS_RPT_START_1)
			||(ch == HNS_RPT_START_SEV)
			||(ch == HNS_RPT_CONT_1)
			||(ch == HNS_RPT_CONT_SEV)
			||(ch == HNS_RPT_REVERSE)); }
	
	
	/**
	 * The trailing "+" lets swap move a whole run, so finger parts tip, nail followed by digits
	 * thumb, HNS_FI_2 become thumb, HNS_FI_2, tip, nail.
	 */
	private static String HNS_DIGITS = "[" + HNS_THUMB + HNS_FI_2 + HNS_FI_3 + HNS_FI_4 + HNS_FI_5 + "]+";
	
	private static String HNS_FI_PARTS = "[" + HNS_FI_TIP + HNS_FI_NAIL + HNS_FI_PAD + HNS_FI_MID +
												   HNS_FI_BASE + HNS_FI_SIDE + "]+";
	
	
	private static String HNS_EFD_REV = "[" + HNS_EFD_OL + HNS_EFD_OR + HNS_EFD_IL + HNS_EFD_IR + "]";
	
	
	
	public HNS3To4() {}
	
	public HNSSign convert(HNSSign hns) {
		String man = hns.man();
		
		// The finger-part reordering runs before the HNS_FI_PAD replacement below, so the
		// replacement sequence lands after the digits.
		man = swap(man, HNS_FI_PARTS, HNS_DIGITS);
		man = swap(man, HNS_TH_MOD, HNS_BEND_MOD);
		// A symmetry char followed by HNS_FI_STRGHT then HNS_LARGE_MOD becomes the symmetry char,
		// HNS_LARGE_MOD, HNS_FI_STRGHT.
		man = swapAt(man, HNS_SYMM,"" + HNS_FI_STRGHT, "" + HNS_LARGE_MOD);
		man = change(man, "" + HNS_WRIST_PULSE, "" + HNS_WRIST_BACK + HNS_PALM);
		man = change(man, "" + HNS_FI_PAD, "" + HNS_FI_NAIL + HNS_PALM);
		man = change(man, "" + HNS_ELBOW, "" + HNS_ELBOW_INSIDE + HNS_BEHIND);
		// Removes an HNS_FI_2 that directly follows HNS_PINCH_ALL.
		man = change(man, "" + HNS_PINCH_ALL + HNS_FI_2, "" + HNS_PINCH_ALL);
		
		man = fixEFDPairs(man);
		
		// Only the manual string is replaced; the fourth constructor argument is passed as null.
		return new HNSSign(man, hns.nonMan(), hns.gloss(), null); }
	
	
	private static String fixEFDPairs(String s) {
		String sf = s;
		
		// The limit of -1 keeps trailing empty strings, so a pair at the very end still counts:
		// splitting a two-symbol pair alone gives two pieces, and n > 1 means at least one pair
		// occurs.
		int n = s.split(HNS_EFD_2DIR_PAIR, -1).length;
		
		if (1 < n) {
			
			// These swaps apply to the whole string, not only inside the matched pairs, and each
			// moves the second symbol in front of the first.
			sf = swap(sf, "" + HNS_EFD_OL, "" + HNS_EFD_UO);
			sf = swap(sf, "" + HNS_EFD_OL, "" + HNS_EFD_DO);
			sf = swap(sf, "" + HNS_EFD_IL, "" + HNS_EFD_UI);
			sf = swap(sf, "" + HNS_EFD_IL, "" + HNS_EFD_DI);
			sf = swap(sf, "" + HNS_EFD_OR, "" + HNS_EFD_UO);
			sf = swap(sf, "" + HNS_EFD_OR, "" + HNS_EFD_DO);
			sf = swap(sf, "" + HNS_EFD_IR, "" + HNS_EFD_UI);
			sf = swap(sf, "" + HNS_EFD_IR, "" + HNS_EFD_DI); }
		
		return sf; }
	
	private static String swap(String s, String first, String second) {
		// Swaps each non-overlapping occurrence of a first-pattern match followed directly by a
		// second-pattern match, e.g. swap("ab", "a", "b") gives "ba".
		return s.replaceAll("(" + first + ")(" + second + ")", "$2$1"); }
	
	private static String swapAt(
		String s, String prefix, String first, String second) {
		
		return s.replaceAll(
			"(" + prefix + ")(" + first + ")(" + second + ")", "$1$3$2"); }
	
	private static String change(String s, String pattern, String replacement) {
		// The pattern is treated as a regular expression, not as literal text.
		return s.replaceAll(pattern, replacement); }
}
