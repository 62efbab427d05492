/*
 * Saves and restores settings and progress as one record, always record ID 1, in the "puzlik_lite"
 * record store. Fields go in a fixed order: the sound, music, hint and vibration flags,
 * GameController.masterVolume, the two stage arrays, the name letters and the name length. With
 * cellCount 60 and maxNameLength 10, that is 4 one-byte booleans plus 132 four-byte ints, 532
 * bytes. Errors are printed, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameData {

    public final void load() {

        try {

            RecordStore recordStore = null;
            // Passing true creates the store on first run, so a fresh install opens an empty store
            // and load leaves every default untouched.
            recordStore = RecordStore.openRecordStore("puzlik_lite", true);

            if (recordStore.getNumRecords() > 0) {

                // ID 1 is the one that save's addRecord receives in a new store, since record
                // stores number records from 1.
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(bais);

                Settings.soundEnabled = dataInputStream.readBoolean();
                Settings.musicEnabled = dataInputStream.readBoolean();
                Settings.hintEnabled = dataInputStream.readBoolean();
                Settings.vibrationEnabled = dataInputStream.readBoolean();

                // The read order must match save exactly; a swapped read shifts every later field.
                GameController.masterVolume = dataInputStream.readInt();

                // readProgress catches its own exceptions, so a record shorter than the current
                // layout stops there and leaves the remaining Settings values as they were.
                readProgress(dataInputStream);

                dataInputStream.close();

            }

            recordStore.closeRecordStore();

        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }

    }

    public final void save() {

        try {

            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore("puzlik_lite", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(baos);

            dataOutputStream.writeBoolean(Settings.soundEnabled);
            dataOutputStream.writeBoolean(Settings.musicEnabled);
            dataOutputStream.writeBoolean(Settings.hintEnabled);
            dataOutputStream.writeBoolean(Settings.vibrationEnabled);

            dataOutputStream.writeInt(GameController.masterVolume);

            writeProgress(dataOutputStream);

            byte[] b = baos.toByteArray();

            // The first save adds the record, and later saves overwrite ID 1 in place, so the
            // store keeps one record.
            if (recordStore.getNumRecords() == 0) {

                recordStore.addRecord(b, 0, b.length);

            } else {

                recordStore.setRecord(1, b, 0, b.length);

            }

            dataOutputStream.close();

            recordStore.closeRecordStore();

        } catch(RecordStoreException rse) {
            rse.printStackTrace();
        } catch(IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Entry counts come from cellCount and maxNameLength. Changing either changes the record
     * layout, and older saves are then read with the wrong field boundaries.
     */
    private static void writeProgress(DataOutputStream dataOutputStream) {

        try {

            for (int i = 0; i < Settings.cellCount; ++i) {
                dataOutputStream.writeInt(Settings.stageModes[i]);
            }

            for (int i = 0; i < Settings.cellCount; ++i) {
                dataOutputStream.writeInt(Settings.stageTimes[i]);
            }

            for (int i = 0; i < Settings.maxNameLength; ++i) {
                dataOutputStream.writeInt(Settings.nameLetters[i]);
            }

            dataOutputStream.writeInt(Settings.nameLength);

        } catch(Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Mirrors writeProgress field for field; stageModes and stageTimes need cellCount slots and
     * nameLetters needs maxNameLength, or an index exception ends the read at that point.
     */
    private static void readProgress(DataInputStream dataInputStream) {

        try {

            for (int i = 0; i < Settings.cellCount; ++i) {
                Settings.stageModes[i] = dataInputStream.readInt();
            }

            for (int i = 0; i < Settings.cellCount; ++i) {
                Settings.stageTimes[i] = dataInputStream.readInt();
            }

            for (int i = 0; i < Settings.maxNameLength; ++i) {
                Settings.nameLetters[i] = dataInputStream.readInt();
            }

            Settings.nameLength = dataInputStream.readInt();

        } catch(Exception e) {

            e.printStackTrace();

        }

    }

}
