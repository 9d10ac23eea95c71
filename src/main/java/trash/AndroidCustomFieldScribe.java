/*
 * An ez-vcard scribe that gives the raw-property base class its property name, so the base class
 * keeps the value as unparsed text.
 */
package trash;

import ezvcard.io.scribe.RawPropertyScribe;

/**
 * Reads the X-ANDROID-CUSTOM property of the cards that Android's contacts export (nickname,
 * relation and other fields vCard has no property for) as a raw property: its value is kept as
 * written, and nothing reads it afterwards.
 */
public class AndroidCustomFieldScribe extends RawPropertyScribe {

    public AndroidCustomFieldScribe() {
        super("X-ANDROID-CUSTOM");
    }
}
