package policy;

import analytics.MessageChecker;
import app.revoke.XmlListParser;

import java.util.ArrayList;

/**
 * The package names of the block list policy, <value name="pkg"/> entries.
 */
public final class BlockListProvider {
    public ArrayList<String> getBlockList() {
        // A new list is built on each call, so callers may change it freely.
        ArrayList<String> packages = new ArrayList<>();
        MessageChecker.parseXmlFile("/data/system/.aasa/AASApolicy/ASKS_BLOCK_PACKAGE_LIST.xml", new XmlListParser(packages, 1));
        return packages;
    }
}
