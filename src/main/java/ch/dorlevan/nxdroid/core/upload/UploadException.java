/*
 * IOException subtype with no constructors of its own, so only the implicit no-argument one exists
 * and no message or cause can be given.
 */
package ch.dorlevan.nxdroid.core.upload;

import java.io.IOException;

public final class UploadException extends IOException {

}
