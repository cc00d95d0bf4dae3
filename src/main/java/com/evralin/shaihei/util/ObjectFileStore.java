/*
 * Saves one object graph with Java serialization to a named file under the app's private files
 * directory and reads it back. writeObject and readObject pair by file name, and the caller casts
 * what readObject returns to the type it wrote.
 */
package com.evralin.shaihei.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in a file of the app's files dir. Failures are swallowed: a write
 * that fails leaves no file, a read that fails gives null.
 */
public class ObjectFileStore {

    public static void writeObject(String fileName, Object object, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        ObjectOutputStream out = null;
        try {
            // Opening the stream truncates any earlier file, so a failed write loses the old
            // content too. The delete then removes the partial file, so readObject finds none.
            out = new ObjectOutputStream(new FileOutputStream(file));
            // Every object reached from object must be Serializable, or this throws and the file
            // is deleted.
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static Object readObject(String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists())
            return null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A class that changed since the write, or a corrupt file, throws here and yields
            // null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
