package com.belmevio.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploads of the chalans kept on the phone. Once every upload has answered, only the chalans
 * that were not saved stay on the phone.
 */
public class ChalanUploads {

    private int pending;
    private final List<String> failed = new ArrayList<>();

    public void start(int count) {
        pending = count;
        failed.clear();
    }

    public void answered(DBHandler dbHandler, String chalan, boolean saved) {
        if (!saved) {
            failed.add(chalan);
        }
        if (pending > 0 && --pending == 0) {
            dbHandler.deleteChalan();
            for (String chalanLeft : failed) {
                dbHandler.saveChalan(chalanLeft);
            }
        }
    }
}
