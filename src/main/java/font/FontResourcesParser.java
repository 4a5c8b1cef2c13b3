/*
 * Parses an Android font-family XML resource into one of two results: a provider request for
 * fetching the font, or a set of font file entries. parse moves to the first start tag,
 * readFamilyRoot requires it to be font-family, and readFamily reads its attributes through a
 * TypedArray. If authority, package and query are all present, the children are skipped and
 * certificates are loaded into a ProviderEntry. Otherwise each font child becomes a FontFileEntry
 * through readFont. All readers share the parser as one cursor, use skip to pass over subtrees
 * they ignore, and recycle each TypedArray once its values are read.
 */
package font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.R;
import androidx.core.provider.FontRequest;

public class FontResourcesParser {

    /**
     * Returns the TypedValue type code at index: API 21 and later ask the TypedArray directly,
     * while older releases copy the entry into a TypedValue and read its type field.
     */
    private static int getType(TypedArray typedArray, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return typedArray.getType(index);
        } else {
            TypedValue value = new TypedValue();
            typedArray.getValue(index, value);
            return value.type;
        }
    }

    /**
     * Marker type for the two results readFamily builds, ProviderEntry and FamilyFilesEntry, which
     * have no members in common.
     */
    public static interface FamilyEntry {
    }

    /**
     * A class that the system xml parser returns for a <font-family> tag in a font XML file.
     * Internal only class.
     */
    public static final class ProviderEntry implements FamilyEntry {
        private final FontRequest mRequest;
        /**
         * Value of fontProviderFetchStrategy, or 1 when readFamily finds the attribute absent.
         */
        private final int mFetchStrategy;
        /**
         * Value of fontProviderFetchTimeout, or 500 when readFamily finds the attribute absent.
         */
        private final int mTimeoutMs;
        /**
         * Null when the fontProviderSystemFontFamily attribute is absent.
         */
        private final String mSystemFontFamilyName;

        public ProviderEntry(FontRequest request,
                             int fetchStrategy,
                             int timeoutMs,
                             String systemFontFamilyName) {
            mRequest = request;
            mFetchStrategy = fetchStrategy;
            mTimeoutMs = timeoutMs;
            mSystemFontFamilyName = systemFontFamilyName;
        }

        public FontRequest getRequest() {
            return mRequest;
        }

        public int getFetchStrategy() {
            return mFetchStrategy;
        }

        /**
         * Returns the timeout for the font fetch in milliseconds.
         * @return the timeout in milliseconds.
         */
        public int getTimeoutMs() {
            return mTimeoutMs;
        }

        public String getSystemFontFamilyName() {
            return mSystemFontFamilyName;
        }
    }

    /**
     * A class that the system xml parser returns for a <font> tag in a font XML file.
     * Internal only class.
     */
    public static final class FontFileEntry {
        /**
         * String value of the font attribute, read from the same attribute index as mResourceId.
         */
        private final String mFileName;
        /**
         * From fontWeight or android:fontWeight, with 400 when readFont finds neither.
         */
        private int mWeight;
        /**
         * True only when the style attribute's integer value is exactly 1.
         */
        private boolean mItalic;
        /**
         * Resource id of the font attribute, or 0 when it is not a resource reference.
         */
        private int mResourceId;
        /**
         * Null when neither variation-settings attribute is present.
         */
        private String mVariationSettings;
        /**
         * Index of the face inside a font collection, 0 when readFont finds no value.
         */
        private int mTtcIndex;

        public FontFileEntry(String fileName, int weight, boolean italic,
                             String variationSettings, int ttcIndex, int resourceId) {
            mFileName = fileName;
            mWeight = weight;
            mItalic = italic;
            mVariationSettings = variationSettings;
            mTtcIndex = ttcIndex;
            mResourceId = resourceId;
        }

        public String getFileName() {
            return mFileName;
        }

        public int getWeight() {
            return mWeight;
        }

        public boolean isItalic() {
            return mItalic;
        }

        public String getVariationSettings() {
            return mVariationSettings;
        }

        public int getTtcIndex() {
            return mTtcIndex;
        }

        public int getResourceId() {
            return mResourceId;
        }
    }

    /**
     * A class that the system xml parser returns for a <font-family> tag in a font XML file.
     * Internal only class.
     */
    public static final class FamilyFilesEntry implements FamilyEntry {
        /**
         * readFamily builds this only from a non-empty list, so in that case the array holds at
         * least one entry.
         */
        private final FontFileEntry[] mEntries;

        public FamilyFilesEntry(FontFileEntry[] entries) {
            mEntries = entries;
        }

        public FontFileEntry[] getEntries() {
            return mEntries;
        }
    }

    /**
     * Parse a font XML file.
     */
    public static FamilyEntry parse(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // Text, comments and other non-tag events before the root element are passed over;
        // reaching the end of the document first means there is no root element.
        int type;
        // Parse until start tag is found.
        while ((type = parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return readFamilyRoot(parser, resources);
    }

    /**
     * Read the root tag for font-family in font XML files. It should have either the description
     * to the provider that can be used to fetch the font file asynchronously or the font files
     * themselves.
     */
    private static FamilyEntry readFamilyRoot(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family;
        // the null namespace lets any namespace match.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return readFamily(parser, resources);
        } else {
            skip(parser);
            return null;
        }
    }

    /**
     * Read the font-family tag in font XML files. It should have either the description
     * to the provider that can be used to fetch the font file asynchronously or the font files
     * themselves.
     */
    private static FamilyEntry readFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // The AttributeSet is a view over the current font-family tag, so it must be read before
        // the parser moves on.
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        final TypedArray array = resources.obtainAttributes(attrs,
                R.styleable.FontFamily);
        final String authority = array.getString(
                R.styleable.FontFamily_fontProviderAuthority);
        final String providerPackage = array.getString(
                R.styleable.FontFamily_fontProviderPackage);
        final String query = array.getString(
                R.styleable.FontFamily_fontProviderQuery);
        // 0 means no certificates attribute, and loadCertificates then returns an empty list.
        final int certsId = array.getResourceId(
                R.styleable.FontFamily_fontProviderCerts, 0);
        final int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy,
                1);
        // timeout is in milliseconds, default is 500ms.
        final int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout,
                500);
        final String systemFont = array.getString(
                R.styleable.FontFamily_fontProviderSystemFontFamily);
        // Every value is copied into locals first, because the TypedArray must not be used after
        // recycle.
        array.recycle();
        // Provider mode needs all three strings. For example, authority and package without a
        // query falls through to the file list branch.
        if (authority != null && providerPackage != null && query != null) {
            // In provider mode child elements are not read: every event up to an end tag is handed
            // to skip.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            // Certificates are loaded only after the tag's content has been consumed, and this
            // step does not touch the parser.
            final List<List<byte[]>> certs = loadCertificates(resources, certsId);
            return new ProviderEntry(new FontRequest(authority,
                    providerPackage, query, certs), strategy, timeoutMs, systemFont);
        } else {
            List<FontFileEntry> files = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                // Only start tags are acted on; text and other events between children are passed
                // over by the loop.
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    if (tag.equals("font")) {
                        // readFont consumes the font element up to its end tag, so the loop
                        // resumes after that element.
                        files.add(readFont(parser, resources));
                    } else {
                        // Unknown child elements are dropped together with everything nested in
                        // them.
                        skip(parser);
                    }
                }
            }
            if (files.isEmpty()) {
                // A font-family with neither provider attributes nor font children yields null
                // rather than an empty entry.
                return null;
            }
            return new FamilyFilesEntry(files.toArray(new FontFileEntry[files.size()]));
        }
    }

    private static FontFileEntry readFont(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        final TypedArray array = resources.obtainAttributes(attrs,
                R.styleable.FontFamilyFont);
        // Each value prefers the app-namespace attribute and falls back to the android one. For
        // example, with only android:fontWeight="700" set, weight is 700, and with neither set it
        // is 400.
        int weightAttr = array.hasValue(
                R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight
                : R.styleable.FontFamilyFont_android_fontWeight;
        final int weight = array.getInt(weightAttr, 400);
        int italicAttr = array.hasValue(
                R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle
                : R.styleable.FontFamilyFont_android_fontStyle;
        // A style value of 1 gives italic; 0, a missing value or any other number gives
        // non-italic.
        final boolean isItalic = (1 == array.getInt(italicAttr, 0 /* default false */));
        int ttcIndexAttr = array.hasValue(
                R.styleable.FontFamilyFont_ttcIndex)
                ? R.styleable.FontFamilyFont_ttcIndex
                : R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsAttr = array.hasValue(
                R.styleable.FontFamilyFont_fontVariationSettings)
                ? R.styleable.FontFamilyFont_fontVariationSettings
                : R.styleable.FontFamilyFont_android_fontVariationSettings;
        final String variationSettings = array.getString(variationSettingsAttr);
        final int ttcIndex = array.getInt(ttcIndexAttr, 0);
        int resourceAttr = array.hasValue(
                R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font
                : R.styleable.FontFamilyFont_android_font;
        // resourceId and filename read the same index, so both describe the same font attribute.
        final int resourceId = array.getResourceId(resourceAttr, 0);
        final String filename = array.getString(resourceAttr);
        array.recycle();
        // Consumes any content inside the font element so that the caller continues after its end
        // tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFileEntry(filename, weight, isItalic, variationSettings, ttcIndex,
                resourceId);
    }

    /**
     * Expects the parser to be on a start tag and consumes events until the matching end tag. For
     * example, on <a> the events <b>, </b>, </a> move depth 2, 1, 0, and the loop stops after
     * </a>.
     */
    private static void skip(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Returns one inner list of decoded certificate bytes per certificate set. An id of 0 or an
     * empty array gives an empty list.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }

        // The finally block recycles this array on every path, including the early empty-array
        // return.
        final TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }

            final List<List<byte[]>> result = new ArrayList<>();
            // Only the first item's type selects the layout. If it is a reference, the resource is
            // an array of string-array references and each one yields its own inner list, skipping
            // ids of 0. For example, two references give an outer list of size two. Otherwise the
            // resource itself is a single string array and the result holds one list.
            if (getType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); ++i) {
                    final int certId = typedArray.getResourceId(i, 0);
                    if (certId != 0) {
                        result.add(decodeCertificates(resources.getStringArray(certId)));
                    }
                }
            } else {
                result.add(decodeCertificates(resources.getStringArray(certificatesId)));
            }
            return result;
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Decodes each string with Base64.DEFAULT and keeps the input order. Base64.decode throws
     * IllegalArgumentException on malformed input.
     */
    private static List<byte[]> decodeCertificates(String[] certificates) {
        final List<byte[]> result = new ArrayList<>();
        for (String cert : certificates) {
            result.add(Base64.decode(cert, Base64.DEFAULT));
        }
        return result;
    }
}
