/*
 * Adds nothing to DigitalNoteInfo and inherits all its behavior unchanged.
 */
package elvitec.com.peodo.model;

import elvitec.com.peodo.compress.DigitalNoteInfo;

public class parsingBleData extends DigitalNoteInfo {

}
