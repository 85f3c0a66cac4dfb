/*
 * Extends ScanResult with one mutable boolean, strict, which starts as false.
 */
package app.scam.rule;

import message.ScanResult;

public final class ScamRule extends ScanResult {
    public boolean strict;
}
