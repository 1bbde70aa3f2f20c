/*
 * Turns a string colour key into an int colour by picking one of two static palettes, MTK_Black or
 * MTK_White, based on global state read from CommonInfo. The product ID is checked first: any
 * non-null ID that does not start with ProductID.MTK takes the black-palette chain, whatever the
 * skin mode. Otherwise the current skin mode picks the black or the white chain. Each chain is a
 * linear run of String.equals tests against SkinKey constants, so the first matching key wins and
 * an unmatched key gets that chain's default. The product ID and skin mode in CommonInfo must be
 * set before calling for the intended palette to apply.
 */
package com.drateto.variable.utility;

import android.util.Log;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.skin.object.MTK_White;
import com.drateto.variable.skin.object.ProductID;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.skin.object.SkinMode;

/**
 * Holds no state beyond its logging settings. All work happens in the static getColor, so no
 * instance is needed to resolve a colour.
 */
public class SkinUtility {
	
	/**
	 * Log tag shared by the debug trace at entry and by the error logged when no skin mode
	 * matches.
	 */
	private static String TAG = "SkinUtility";
	/**
	 * Gates all logging in this class, including the unknown-mode error; it never changes the
	 * returned value. It is a non-final static, so it can be flipped at runtime.
	 */
	private static boolean	DEBUG	= false;

	/**
	 * Constructing an instance does nothing, because getColor is static and reads only CommonInfo,
	 * so an instance carries no palette choice of its own.
	 */
	public SkinUtility() {
		
	}

	/**
	 * Keys are compared with String.equals, so a string with the same text as a SkinKey constant
	 * matches even when it is a different instance. A null skinKey throws NullPointerException
	 * once any of the three chains is entered. When neither the product nor the skin mode selects
	 * a chain, it is never dereferenced and the final default is returned. Example: with prodID
	 * null, mode MTK_WHITE and key SkinKey.A05, the first test fails, the MTK_BLACK test fails,
	 * and MTK_White.A05 is returned.
	 */
	public static int getColor(String skinKey) {

        // The trace runs before any branching, so it shows the skin mode and product ID that
        // decide the branch. String concatenation prints a null ID or key as "null" rather than
        // throwing.
        if(DEBUG) Log.d(TAG , CommonInfo.getSkinMode() + "=" + CommonInfo.prodID + "=skinKey=" + skinKey);

        // Products outside MTK always use the black palette
        if (CommonInfo.prodID != null && !CommonInfo.prodID.startsWith(ProductID.MTK)) {
            // A null prodID fails the test above and drops to the skin-mode checks, so only a
            // known non-MTK ID forces this chain. The skin mode in CommonInfo is not consulted
            // here at all.
            if (skinKey.equals(SkinKey.A00)) {

                // A00 is read from MTK_White even in this black chain, so A00 resolves to the same
                // field in all three chains.
                return MTK_White.A00;
            } else if (skinKey.equals(SkinKey.A01)) {

                // From A01 through A31, each key returns the MTK_Black field of the same name.
                // This chain has no A32 test, so A32 reaches the default at the end.
                return MTK_Black.A01;
            } else if (skinKey.equals(SkinKey.A02)) {

                return MTK_Black.A02;
            } else if (skinKey.equals(SkinKey.A03)) {

                return MTK_Black.A03;
            } else if (skinKey.equals(SkinKey.A04)) {

                return MTK_Black.A04;
            } else if (skinKey.equals(SkinKey.A05)) {

                return MTK_Black.A05;
            } else if (skinKey.equals(SkinKey.A06)) {

                return MTK_Black.A06;
            } else if (skinKey.equals(SkinKey.A07)) {

                return MTK_Black.A07;
            } else if (skinKey.equals(SkinKey.A08)) {

                return MTK_Black.A08;
            } else if (skinKey.equals(SkinKey.A09)) {

                return MTK_Black.A09;
            } else if (skinKey.equals(SkinKey.A10)) {

                return MTK_Black.A10;
            } else if (skinKey.equals(SkinKey.A11)) {

                return MTK_Black.A11;
            } else if (skinKey.equals(SkinKey.A12)) {

                return MTK_Black.A12;
            } else if (skinKey.equals(SkinKey.A13)) {

                return MTK_Black.A13;
            } else if (skinKey.equals(SkinKey.A14)) {

                return MTK_Black.A14;
            } else if (skinKey.equals(SkinKey.A15)) {

                return MTK_Black.A15;
            } else if (skinKey.equals(SkinKey.A16)) {

                return MTK_Black.A16;
            } else if (skinKey.equals(SkinKey.A17)) {

                return MTK_Black.A17;
            } else if (skinKey.equals(SkinKey.A18)) {

                return MTK_Black.A18;
            } else if (skinKey.equals(SkinKey.A19)) {

                return MTK_Black.A19;
            } else if (skinKey.equals(SkinKey.A20)) {

                return MTK_Black.A20;
            } else if (skinKey.equals(SkinKey.A21)) {

                return MTK_Black.A21;
            } else if (skinKey.equals(SkinKey.A22)) {

                return MTK_Black.A22;
            } else if (skinKey.equals(SkinKey.A23)) {

                return MTK_Black.A23;
            } else if (skinKey.equals(SkinKey.A24)) {

                return MTK_Black.A24;
            } else if (skinKey.equals(SkinKey.A25)) {

                return MTK_Black.A25;
            } else if (skinKey.equals(SkinKey.A26)) {

                return MTK_Black.A26;
            } else if (skinKey.equals(SkinKey.A27)) {

                return MTK_Black.A27;
            } else if (skinKey.equals(SkinKey.A28)) {

                return MTK_Black.A28;
            } else if (skinKey.equals(SkinKey.A29)) {

                return MTK_Black.A29;
            } else if (skinKey.equals(SkinKey.A30)) {

                return MTK_Black.A30;
            } else if (skinKey.equals(SkinKey.A31)) {

                return MTK_Black.A31;
            }  else if (skinKey.equals(SkinKey.MP00)) {

                // MP00 to MP03 map to the descriptively named MinutePriceBar fields rather than to
                // fields named after the key; MP04 to MP06 return to same-name fields.
                return MTK_Black.MinutePriceBarDefault;
            } else if (skinKey.equals(SkinKey.MP01)) {

                return MTK_Black.MinutePriceBarNowPrice;
            } else if (skinKey.equals(SkinKey.MP02)) {

                return MTK_Black.MinutePriceBarPressure;
            } else if (skinKey.equals(SkinKey.MP03)) {

                return MTK_Black.MinutePriceBarSupport;
            } else if (skinKey.equals(SkinKey.MP04)) {

                return MTK_Black.MP04;
            } else if (skinKey.equals(SkinKey.MP05)) {

                return MTK_Black.MP05;
            } else if (skinKey.equals(SkinKey.MP06)) {

                return MTK_Black.MP06;
            }  else if (skinKey.equals(SkinKey.W00)) {

                // W00 to W04 each return the MTK_Black field of the same name.
                return MTK_Black.W00;
            } else if (skinKey.equals(SkinKey.W01)) {

                return MTK_Black.W01;
            } else if (skinKey.equals(SkinKey.W02)) {

                return MTK_Black.W02;
            } else if (skinKey.equals(SkinKey.W03)) {

                return MTK_Black.W03;
            } else if (skinKey.equals(SkinKey.W04)) {

                return MTK_Black.W04;
            } else if (skinKey.equals(SkinKey.W05)) {

                // As in the white chain, W05 here returns the W00 value; only the MTK_BLACK chain
                // returns a W05 field.
                return MTK_Black.W00;
            }  else if (skinKey.equals(SkinKey.X00)) {

                // X00 to X03, then Z00 to Z19 and Z21, map to same-name MTK_Black fields. Test
                // order matters only if two SkinKey constants share the same text, in which case
                // the earlier test wins.
                return MTK_Black.X00;
            } else if (skinKey.equals(SkinKey.X01)) {

                return MTK_Black.X01;
            } else if (skinKey.equals(SkinKey.X02)) {

                return MTK_Black.X02;
            } else if (skinKey.equals(SkinKey.X03)) {

                return MTK_Black.X03;
            } else if (skinKey.equals(SkinKey.Z00)) {

                return MTK_Black.Z00;
            } else if (skinKey.equals(SkinKey.Z01)) {

                return MTK_Black.Z01;
            } else if (skinKey.equals(SkinKey.Z02)) {

                return MTK_Black.Z02;
            } else if (skinKey.equals(SkinKey.Z03)) {

                return MTK_Black.Z03;
            } else if (skinKey.equals(SkinKey.Z04)) {

                return MTK_Black.Z04;
            } else if (skinKey.equals(SkinKey.Z05)) {

                return MTK_Black.Z05;
            } else if (skinKey.equals(SkinKey.Z06)) {

                return MTK_Black.Z06;
            } else if (skinKey.equals(SkinKey.Z07)) {

                return MTK_Black.Z07;
            } else if (skinKey.equals(SkinKey.Z08)) {

                return MTK_Black.Z08;
            } else if (skinKey.equals(SkinKey.Z09)) {

                return MTK_Black.Z09;
            } else if (skinKey.equals(SkinKey.Z10)) {

                return MTK_Black.Z10;
            } else if (skinKey.equals(SkinKey.Z11)) {

                return MTK_Black.Z11;
            } else if (skinKey.equals(SkinKey.Z12)) {

                return MTK_Black.Z12;
            } else if (skinKey.equals(SkinKey.Z13)) {

                return MTK_Black.Z13;
            } else if (skinKey.equals(SkinKey.Z14)) {

                return MTK_Black.Z14;
            } else if (skinKey.equals(SkinKey.Z15)) {

                return MTK_Black.Z15;
            } else if (skinKey.equals(SkinKey.Z16)) {

                return MTK_Black.Z16;
            } else if (skinKey.equals(SkinKey.Z17)) {

                return MTK_Black.Z17;
            } else if (skinKey.equals(SkinKey.Z18)) {

                return MTK_Black.Z18;
            } else if (skinKey.equals(SkinKey.Z19)) {

                return MTK_Black.Z19;
            } else if (skinKey.equals(SkinKey.Z21)) {
                return MTK_Black.Z21;
            } else if (skinKey.equals(SkinKey.wearMenuBackground)) {

                // The wear* keys map one to one onto MTK_Black fields with the same names.
                return MTK_Black.wearMenuBackground;
            } else if (skinKey.equals(SkinKey.wearMenuTextColor)) {

                return MTK_Black.wearMenuTextColor;
            } else if (skinKey.equals(SkinKey.wearMenuTitleBackground)) {

                return MTK_Black.wearMenuTitleBackground;
            } else if (skinKey.equals(SkinKey.wearMenuTitleTextColor)) {

                return MTK_Black.wearMenuTitleTextColor;
            } else if (skinKey.equals(SkinKey.wearContentBackground)) {

                return MTK_Black.wearContentBackground;
            } else if (skinKey.equals(SkinKey.wearContentTextColor)) {

                return MTK_Black.wearContentTextColor;
            } else if (skinKey.equals(SkinKey.wearContentTitleBackground)) {

                return MTK_Black.wearContentTitleBackground;
            } else if (skinKey.equals(SkinKey.wearContentTitleTextColor)) {

                return MTK_Black.wearContentTitleTextColor;
            } else if (skinKey.equals(SkinKey.wearIndicatorBar)) {

                return MTK_Black.wearIndicatorBar;
            } else if (skinKey.equals(SkinKey.wearTextDefault)) {

                return MTK_Black.wearTextDefault;
            } else if (skinKey.equals(SkinKey.wearTextRed)) {

                return MTK_Black.wearTextRed;
            } else if (skinKey.equals(SkinKey.wearTextGreen)) {

                return MTK_Black.wearTextGreen;
            } else if (skinKey.equals(SkinKey.wearTextYellow)) {

                return MTK_Black.wearTextYellow;
            } else if (skinKey.equals(SkinKey.wearTextLightGray)) {

                return MTK_Black.wearTextLightGray;
            } else if (skinKey.equals(SkinKey.ColorDown)) {

                // Key and field names differ in case here (ColorDown to colorDown), and ColorFlap
                // maps to colorFlat. Renaming either side needs the other kept in step.
                return MTK_Black.colorDown;
            } else if (skinKey.equals(SkinKey.ColorUp)) {

                return MTK_Black.colorUp;
            } else if (skinKey.equals(SkinKey.ColorFlap)) {

                return MTK_Black.colorFlat;
            } else {
                // An unmatched key in this chain returns -16777216, the same constant used as the
                // final fallback after the mode tests.
                return -16777216;
            }
        }else if (CommonInfo.getSkinMode() == SkinMode.MTK_BLACK) {

			// Reached only when prodID is null or starts with ProductID.MTK. The mode is compared
			// with ==, so this branch is taken only if getSkinMode yields exactly
			// SkinMode.MTK_BLACK. This chain mirrors the non-MTK product chain, with two
			// differences: it also matches A32, and W05 returns MTK_Black.W05.
			if (skinKey.equals(SkinKey.A00)) {

				// As in the product chain, A00 comes from MTK_White.
				return MTK_White.A00;
			} else if (skinKey.equals(SkinKey.A01)) {

				// Keys A01 to A32 in this chain read MTK_Black fields with matching names.
				return MTK_Black.A01;
			} else if (skinKey.equals(SkinKey.A02)) {

				return MTK_Black.A02;
			} else if (skinKey.equals(SkinKey.A03)) {

				return MTK_Black.A03;
			} else if (skinKey.equals(SkinKey.A04)) {

				return MTK_Black.A04;
			} else if (skinKey.equals(SkinKey.A05)) {

				return MTK_Black.A05;
			} else if (skinKey.equals(SkinKey.A06)) {

				return MTK_Black.A06;
			} else if (skinKey.equals(SkinKey.A07)) {

				return MTK_Black.A07;
			} else if (skinKey.equals(SkinKey.A08)) {

				return MTK_Black.A08;
			} else if (skinKey.equals(SkinKey.A09)) {

				return MTK_Black.A09;
			} else if (skinKey.equals(SkinKey.A10)) {

				return MTK_Black.A10;
			} else if (skinKey.equals(SkinKey.A11)) {

				return MTK_Black.A11;
			} else if (skinKey.equals(SkinKey.A12)) {

				return MTK_Black.A12;
			} else if (skinKey.equals(SkinKey.A13)) {

				return MTK_Black.A13;
			} else if (skinKey.equals(SkinKey.A14)) {

				return MTK_Black.A14;
			} else if (skinKey.equals(SkinKey.A15)) {

				return MTK_Black.A15;
			} else if (skinKey.equals(SkinKey.A16)) {

				return MTK_Black.A16;
			} else if (skinKey.equals(SkinKey.A17)) {

				return MTK_Black.A17;
			} else if (skinKey.equals(SkinKey.A18)) {

				return MTK_Black.A18;
			} else if (skinKey.equals(SkinKey.A19)) {

				return MTK_Black.A19;
			} else if (skinKey.equals(SkinKey.A20)) {

				return MTK_Black.A20;
			} else if (skinKey.equals(SkinKey.A21)) {

				return MTK_Black.A21;
			} else if (skinKey.equals(SkinKey.A22)) {

				return MTK_Black.A22;
			} else if (skinKey.equals(SkinKey.A23)) {

				return MTK_Black.A23;
			} else if (skinKey.equals(SkinKey.A24)) {

				return MTK_Black.A24;
			} else if (skinKey.equals(SkinKey.A25)) {

				return MTK_Black.A25;
			} else if (skinKey.equals(SkinKey.A26)) {

				return MTK_Black.A26;
			} else if (skinKey.equals(SkinKey.A27)) {

				return MTK_Black.A27;
			} else if (skinKey.equals(SkinKey.A28)) {

				return MTK_Black.A28;
			} else if (skinKey.equals(SkinKey.A29)) {

				return MTK_Black.A29;
			} else if (skinKey.equals(SkinKey.A30)) {

				return MTK_Black.A30;
			} else if (skinKey.equals(SkinKey.A31)) {

				return MTK_Black.A31;
			} else if (skinKey.equals(SkinKey.A32)) {

				// A32 is matched only in this chain; in the other two it falls to that chain's
				// default.
				return MTK_Black.A32;
			} else if (skinKey.equals(SkinKey.MP00)) {

				// MP00 to MP03 use the MinutePriceBar fields of MTK_Black, the same values the
				// non-MTK product chain returns.
				return MTK_Black.MinutePriceBarDefault;
			} else if (skinKey.equals(SkinKey.MP01)) {

				return MTK_Black.MinutePriceBarNowPrice;
			} else if (skinKey.equals(SkinKey.MP02)) {

				return MTK_Black.MinutePriceBarPressure;
			} else if (skinKey.equals(SkinKey.MP03)) {

				return MTK_Black.MinutePriceBarSupport;
			} else if (skinKey.equals(SkinKey.MP04)) {

				return MTK_Black.MP04;
			} else if (skinKey.equals(SkinKey.MP05)) {

				return MTK_Black.MP05;
			} else if (skinKey.equals(SkinKey.MP06)) {

				return MTK_Black.MP06;
			} else if (skinKey.equals(SkinKey.W00)) {

				return MTK_Black.W00;
			} else if (skinKey.equals(SkinKey.W01)) {

				return MTK_Black.W01;
			} else if (skinKey.equals(SkinKey.W02)) {

				return MTK_Black.W02;
			} else if (skinKey.equals(SkinKey.W03)) {

				return MTK_Black.W03;
			} else if (skinKey.equals(SkinKey.W04)) {

				return MTK_Black.W04;
			} else if (skinKey.equals(SkinKey.W05)) {

				// Here W05 resolves to its own field, unlike the other two chains, which answer it
				// with W00.
				return MTK_Black.W05;
			} else if (skinKey.equals(SkinKey.X00)) {

				return MTK_Black.X00;
			} else if (skinKey.equals(SkinKey.X01)) {

				return MTK_Black.X01;
			} else if (skinKey.equals(SkinKey.X02)) {

				return MTK_Black.X02;
			} else if (skinKey.equals(SkinKey.X03)) {

				return MTK_Black.X03;
			} else if (skinKey.equals(SkinKey.Z00)) {

				return MTK_Black.Z00;
			} else if (skinKey.equals(SkinKey.Z01)) {

				return MTK_Black.Z01;
			} else if (skinKey.equals(SkinKey.Z02)) {

				return MTK_Black.Z02;
			} else if (skinKey.equals(SkinKey.Z03)) {

				return MTK_Black.Z03;
			} else if (skinKey.equals(SkinKey.Z04)) {

				return MTK_Black.Z04;
			} else if (skinKey.equals(SkinKey.Z05)) {

				return MTK_Black.Z05;
			} else if (skinKey.equals(SkinKey.Z06)) {

				return MTK_Black.Z06;
			} else if (skinKey.equals(SkinKey.Z07)) {

				return MTK_Black.Z07;
			} else if (skinKey.equals(SkinKey.Z08)) {

				return MTK_Black.Z08;
			} else if (skinKey.equals(SkinKey.Z09)) {

				return MTK_Black.Z09;
			} else if (skinKey.equals(SkinKey.Z10)) {

				return MTK_Black.Z10;
			} else if (skinKey.equals(SkinKey.Z11)) {

				return MTK_Black.Z11;
			} else if (skinKey.equals(SkinKey.Z12)) {

				return MTK_Black.Z12;
			} else if (skinKey.equals(SkinKey.Z13)) {

				return MTK_Black.Z13;
			} else if (skinKey.equals(SkinKey.Z14)) {

				return MTK_Black.Z14;
			} else if (skinKey.equals(SkinKey.Z15)) {

				return MTK_Black.Z15;
			} else if (skinKey.equals(SkinKey.Z16)) {

				return MTK_Black.Z16;
			} else if (skinKey.equals(SkinKey.Z17)) {

				return MTK_Black.Z17;
			} else if (skinKey.equals(SkinKey.Z18)) {

				return MTK_Black.Z18;
			} else if (skinKey.equals(SkinKey.Z19)) {

				return MTK_Black.Z19;
			} else if (skinKey.equals(SkinKey.Z21)) {
				return MTK_Black.Z21;
			} else if (skinKey.equals(SkinKey.wearMenuBackground)) {

				// The wear* group and the Color keys below return the same MTK_Black fields as the
				// product chain, so both black chains agree on these keys.
				return MTK_Black.wearMenuBackground;
			} else if (skinKey.equals(SkinKey.wearMenuTextColor)) {

				return MTK_Black.wearMenuTextColor;
			} else if (skinKey.equals(SkinKey.wearMenuTitleBackground)) {

				return MTK_Black.wearMenuTitleBackground;
			} else if (skinKey.equals(SkinKey.wearMenuTitleTextColor)) {

				return MTK_Black.wearMenuTitleTextColor;
			} else if (skinKey.equals(SkinKey.wearContentBackground)) {

				return MTK_Black.wearContentBackground;
			} else if (skinKey.equals(SkinKey.wearContentTextColor)) {

				return MTK_Black.wearContentTextColor;
			} else if (skinKey.equals(SkinKey.wearContentTitleBackground)) {

				return MTK_Black.wearContentTitleBackground;
			} else if (skinKey.equals(SkinKey.wearContentTitleTextColor)) {

				return MTK_Black.wearContentTitleTextColor;
			} else if (skinKey.equals(SkinKey.wearIndicatorBar)) {

				return MTK_Black.wearIndicatorBar;
			} else if (skinKey.equals(SkinKey.wearTextDefault)) {

				return MTK_Black.wearTextDefault;
			} else if (skinKey.equals(SkinKey.wearTextRed)) {

				return MTK_Black.wearTextRed;
			} else if (skinKey.equals(SkinKey.wearTextGreen)) {

				return MTK_Black.wearTextGreen;
			} else if (skinKey.equals(SkinKey.wearTextYellow)) {

				return MTK_Black.wearTextYellow;
			} else if (skinKey.equals(SkinKey.wearTextLightGray)) {

				return MTK_Black.wearTextLightGray;
			} else if (skinKey.equals(SkinKey.ColorDown)) {

				return MTK_Black.colorDown;
			} else if (skinKey.equals(SkinKey.ColorUp)) {

				return MTK_Black.colorUp;
			} else if (skinKey.equals(SkinKey.ColorFlap)) {

				return MTK_Black.colorFlat;
			} else {
				// Same default as the non-MTK product chain.
				return -16777216;
			}
		} else if (CommonInfo.getSkinMode() == SkinMode.MTK_WHITE) {

			// The only path that reads MTK_White for keys other than A00. It is reached when
			// prodID is null or MTK-prefixed and the mode is exactly SkinMode.MTK_WHITE;
			// getSkinMode is called a second time for this test.
			if (skinKey.equals(SkinKey.A00)) {

				// A00 resolves to the same field here as in both black chains.
				return MTK_White.A00;
			} else if (skinKey.equals(SkinKey.A01)) {

				// A01 to A31 read MTK_White fields with matching names. There is no A32 test, so
				// A32 gets -1 in this chain.
				return MTK_White.A01;
			} else if (skinKey.equals(SkinKey.A02)) {

				return MTK_White.A02;
			} else if (skinKey.equals(SkinKey.A03)) {

				return MTK_White.A03;
			} else if (skinKey.equals(SkinKey.A04)) {

				return MTK_White.A04;
			} else if (skinKey.equals(SkinKey.A05)) {

				return MTK_White.A05;
			} else if (skinKey.equals(SkinKey.A06)) {

				return MTK_White.A06;
			} else if (skinKey.equals(SkinKey.A07)) {

				return MTK_White.A07;
			} else if (skinKey.equals(SkinKey.A08)) {

				return MTK_White.A08;
			} else if (skinKey.equals(SkinKey.A09)) {

				return MTK_White.A09;
			} else if (skinKey.equals(SkinKey.A10)) {

				return MTK_White.A10;
			} else if (skinKey.equals(SkinKey.A11)) {

				return MTK_White.A11;
			} else if (skinKey.equals(SkinKey.A12)) {

				return MTK_White.A12;
			} else if (skinKey.equals(SkinKey.A13)) {

				return MTK_White.A13;
			} else if (skinKey.equals(SkinKey.A14)) {

				return MTK_White.A14;
			} else if (skinKey.equals(SkinKey.A15)) {

				return MTK_White.A15;
			} else if (skinKey.equals(SkinKey.A16)) {

				return MTK_White.A16;
			} else if (skinKey.equals(SkinKey.A17)) {

				return MTK_White.A17;
			} else if (skinKey.equals(SkinKey.A18)) {

				return MTK_White.A18;
			} else if (skinKey.equals(SkinKey.A19)) {

				return MTK_White.A19;
			} else if (skinKey.equals(SkinKey.A20)) {

				return MTK_White.A20;
			} else if (skinKey.equals(SkinKey.A21)) {

				return MTK_White.A21;
			} else if (skinKey.equals(SkinKey.A22)) {

				return MTK_White.A22;
			} else if (skinKey.equals(SkinKey.A23)) {

				return MTK_White.A23;
			} else if (skinKey.equals(SkinKey.A24)) {

				return MTK_White.A24;
			} else if (skinKey.equals(SkinKey.A25)) {

				return MTK_White.A25;
			} else if (skinKey.equals(SkinKey.A26)) {

				return MTK_White.A26;
			} else if (skinKey.equals(SkinKey.A27)) {

				return MTK_White.A27;
			} else if (skinKey.equals(SkinKey.A28)) {

				return MTK_White.A28;
			} else if (skinKey.equals(SkinKey.A29)) {

				return MTK_White.A29;
			} else if (skinKey.equals(SkinKey.A30)) {

				return MTK_White.A30;
			} else if (skinKey.equals(SkinKey.A31)) {

				return MTK_White.A31;
			} else if (skinKey.equals(SkinKey.MP00)) {

				// MP00 to MP03 again map to MinutePriceBar fields, this time from MTK_White.
				return MTK_White.MinutePriceBarDefault;
			} else if (skinKey.equals(SkinKey.MP01)) {

				return MTK_White.MinutePriceBarNowPrice;
			} else if (skinKey.equals(SkinKey.MP02)) {

				return MTK_White.MinutePriceBarPressure;
			} else if (skinKey.equals(SkinKey.MP03)) {

				return MTK_White.MinutePriceBarSupport;
			} else if (skinKey.equals(SkinKey.MP04)) {

				return MTK_White.MP04;
			} else if (skinKey.equals(SkinKey.MP05)) {

				return MTK_White.MP05;
			} else if (skinKey.equals(SkinKey.MP06)) {

				return MTK_White.MP06;
			} else if (skinKey.equals(SkinKey.W00)) {

				// W00 to W04 read MTK_White fields with the same names.
				return MTK_White.W00;
			} else if (skinKey.equals(SkinKey.W01)) {

				return MTK_White.W01;
			} else if (skinKey.equals(SkinKey.W02)) {

				return MTK_White.W02;
			} else if (skinKey.equals(SkinKey.W03)) {

				return MTK_White.W03;
			} else if (skinKey.equals(SkinKey.W04)) {

				return MTK_White.W04;
			} else if (skinKey.equals(SkinKey.W05)) {

				return MTK_White.W00; // W05 uses W00's colour here
			} else if (skinKey.equals(SkinKey.X00)) {

				// The X and Z keys map to same-name MTK_White fields, with Z21 tested straight
				// after Z19 as in the black chains.
				return MTK_White.X00;
			} else if (skinKey.equals(SkinKey.X01)) {

				return MTK_White.X01;
			} else if (skinKey.equals(SkinKey.X02)) {

				return MTK_White.X02;
			} else if (skinKey.equals(SkinKey.X03)) {

				return MTK_White.X03;
			} else if (skinKey.equals(SkinKey.Z00)) {

				return MTK_White.Z00;
			} else if (skinKey.equals(SkinKey.Z01)) {

				return MTK_White.Z01;
			} else if (skinKey.equals(SkinKey.Z02)) {

				return MTK_White.Z02;
			} else if (skinKey.equals(SkinKey.Z03)) {

				return MTK_White.Z03;
			} else if (skinKey.equals(SkinKey.Z04)) {

				return MTK_White.Z04;
			} else if (skinKey.equals(SkinKey.Z05)) {

				return MTK_White.Z05;
			} else if (skinKey.equals(SkinKey.Z06)) {

				return MTK_White.Z06;
			} else if (skinKey.equals(SkinKey.Z07)) {

				return MTK_White.Z07;
			} else if (skinKey.equals(SkinKey.Z08)) {

				return MTK_White.Z08;
			} else if (skinKey.equals(SkinKey.Z09)) {

				return MTK_White.Z09;
			} else if (skinKey.equals(SkinKey.Z10)) {

				return MTK_White.Z10;
			} else if (skinKey.equals(SkinKey.Z11)) {

				return MTK_White.Z11;
			} else if (skinKey.equals(SkinKey.Z12)) {

				return MTK_White.Z12;
			} else if (skinKey.equals(SkinKey.Z13)) {

				return MTK_White.Z13;
			} else if (skinKey.equals(SkinKey.Z14)) {

				return MTK_White.Z14;
			} else if (skinKey.equals(SkinKey.Z15)) {

				return MTK_White.Z15;
			} else if (skinKey.equals(SkinKey.Z16)) {

				return MTK_White.Z16;
			} else if (skinKey.equals(SkinKey.Z17)) {

				return MTK_White.Z17;
			} else if (skinKey.equals(SkinKey.Z18)) {

				return MTK_White.Z18;
			} else if (skinKey.equals(SkinKey.Z19)) {

				return MTK_White.Z19;

			} else if (skinKey.equals(SkinKey.Z21)) {

				return MTK_White.Z21;
			} else if (skinKey.equals(SkinKey.wearMenuBackground)) {

				// The wear* keys read MTK_White fields with the same names as their black-chain
				// counterparts.
				return MTK_White.wearMenuBackground;
			} else if (skinKey.equals(SkinKey.wearMenuTextColor)) {

				return MTK_White.wearMenuTextColor;
			} else if (skinKey.equals(SkinKey.wearMenuTitleBackground)) {

				return MTK_White.wearMenuTitleBackground;
			} else if (skinKey.equals(SkinKey.wearMenuTitleTextColor)) {

				return MTK_White.wearMenuTitleTextColor;
			} else if (skinKey.equals(SkinKey.wearContentBackground)) {

				return MTK_White.wearContentBackground;
			} else if (skinKey.equals(SkinKey.wearContentTextColor)) {

				return MTK_White.wearContentTextColor;
			} else if (skinKey.equals(SkinKey.wearContentTitleBackground)) {

				return MTK_White.wearContentTitleBackground;
			} else if (skinKey.equals(SkinKey.wearContentTitleTextColor)) {

				return MTK_White.wearContentTitleTextColor;
			} else if (skinKey.equals(SkinKey.wearIndicatorBar)) {

				return MTK_White.wearIndicatorBar;
			} else if (skinKey.equals(SkinKey.wearTextDefault)) {

				return MTK_White.wearTextDefault;
			} else if (skinKey.equals(SkinKey.wearTextRed)) {

				return MTK_White.wearTextRed;
			} else if (skinKey.equals(SkinKey.wearTextGreen)) {

				return MTK_White.wearTextGreen;
			} else if (skinKey.equals(SkinKey.wearTextYellow)) {

				return MTK_White.wearTextYellow;
			} else if (skinKey.equals(SkinKey.wearTextLightGray)) {

				return MTK_White.wearTextLightGray;
			} else if (skinKey.equals(SkinKey.ColorDown)) {

				// The case and name mapping here matches the black chains, with ColorFlap giving
				// colorFlat.
				return MTK_White.colorDown;
			} else if (skinKey.equals(SkinKey.ColorUp)) {

				return MTK_White.colorUp;
			} else if (skinKey.equals(SkinKey.ColorFlap)) {

				return MTK_White.colorFlat;
			} else {
				// This chain's default is -1, not the -16777216 returned by the other two chains
				// and by the final fallback. An unmatched key therefore yields a different value
				// depending on the mode.
				return -1;
			}
		} else {
			// Reached when prodID is null or MTK-prefixed and the mode matches neither palette,
			// for example an unset mode. The error is logged only while DEBUG is true; nothing is
			// thrown, and execution falls through to the return below.
			if (DEBUG)
				Log.e(TAG, "不屬於任何主題，請重新設定或新增SkinMode，請參閱SkinMode.class");
		}
		// Only the unknown-mode path reaches this line, since every chain above ends in its own
		// return. The caller gets the same value as an unmatched key in either black chain.
		return -16777216;
	}
}
