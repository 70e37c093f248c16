/*
 * Saves, lists, loads and deletes paintings in the app's files folder. savePainting needs painting
 * set first. It writes the picture, writes the photo when there is one, and writes the .stk stream
 * of ints and floats. loadPainting reads that stream back in the same field order into a local
 * list, sizes the engine, and only then replays each stroke through PaintEngine.appendStroke.
 * loadPaintings fills a list with downscaled thumbnails.
 */
package storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import data.Painting;
import engine.Brush;
import engine.PaintEngine;
import engine.Stroke;
import engine.TouchPoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Paintings live in the app's files folder as paintings/NAME.png (the picture), NAME.stk (its
 * size, background colour and every stroke) and, under a photo, NAME.photo, enough to edit and
 * replay them.
 */
public final class FileManager {
    /**
     * loadPainting rejects any stroke file whose first int differs from this value.
     */
    public static final int STROKE_FILE_VERSION = 1;
    public static final int THUMBNAIL_SIZE = 256;
    /** Not .png, so the photo is not listed as a painting. */
    public static final String PHOTO = ".photo";
    public final Activity context;
    /** Ends with a separator, so a file name can be appended. */
    public final String paintingDir;
    public final String shareDir;
    public ProgressDialog progressDialog;
    public SaveTask saveTask;
    public PaintEngine painting;

    public FileManager(Activity activity) {
        this.context = activity;
        this.paintingDir = folder(activity, "paintings");
        this.shareDir = folder(activity, "share");
    }

    private static String folder(Activity activity, String name) {
        File dir = new File(activity.getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public void dismissProgressDialog() {
        // Errors from dismiss are swallowed, and the reference is cleared either way, so a second
        // call does nothing.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
        progressDialog = null;
    }

    /** Adds every saved painting, newest first, with a thumbnail of at most 256 px a side. */
    public void loadPaintings(ArrayList list) {
        File[] files = new File(paintingDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String file) {
                return file.endsWith(".png");
            }
        });
        // listFiles returns null when the folder can't be read, and the list is then left
        // unchanged.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image size, not its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // The decoder rounds a sample size down to a power of two.
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For a 1080x1920 picture, 1920
            // becomes 960, then 480, then 240 at size 8, so it decodes at 135x240.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // Strips the four characters of ".png" to get the painting's name.
            String name = file.getName().substring(0, file.getName().length() - 4);
            list.add(new Painting(name, BitmapFactory.decodeFile(file.getPath(), options)));
        }
    }

    /**
     * Writes the painting under its name, or a new one, and marks it saved. A photo under the
     * strokes is kept as NAME.photo, the base picture in PNG.
     */
    public boolean savePainting() {
        PaintEngine engine = painting;
        // An unnamed painting gets "paint_" followed by the current time in milliseconds.
        String name = engine.name != null ? engine.name : "paint_" + System.currentTimeMillis();
        DataOutputStream out = null;
        try {
            // The pictures are written before the stroke file. An exception at any step returns
            // false without naming the painting or marking it saved.
            writePng(engine.getPaintingBitmap(), paintingDir + name + ".png");
            File photo = new File(paintingDir + name + PHOTO);
            if (engine.hasContent) {
                writePng(engine.baseBitmap, photo.getPath());
            } else {
                // Removes any photo from an earlier save when the base no longer holds one, so
                // reloading won't bring it back.
                photo.delete();
            }
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(paintingDir + name + ".stk")));
            // The header is version, width, height, background and stroke count. Each stroke then
            // gives style, colour, width, alpha, kaleido, point count and x,y pairs, the order
            // loadPainting reads.
            out.writeInt(STROKE_FILE_VERSION);
            out.writeInt(engine.width);
            out.writeInt(engine.height);
            out.writeInt(engine.backgroundColor);
            out.writeInt(engine.strokes.size());
            for (Object item : engine.strokes) {
                Stroke stroke = (Stroke) item;
                out.writeInt(stroke.style);
                // Stroke.setBrush set the paint's alpha to 255, so this colour is opaque; the
                // stroke's opacity is written separately as alpha.
                out.writeInt(stroke.paint.getColor());
                out.writeFloat(stroke.paint.getStrokeWidth());
                out.writeInt(stroke.alpha);
                out.writeInt(stroke.kaleido);
                out.writeInt(stroke.points.size());
                for (TouchPoint point : stroke.points) {
                    out.writeFloat(point.x);
                    out.writeFloat(point.y);
                }
            }
            // Closing inside the try flushes the buffered bytes, so a failed write still reaches
            // the catch and returns false.
            out.close();
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            close(out);
        }
        // The name and saved flag change only after every file has been written.
        engine.name = name;
        engine.isSaved = true;
        return true;
    }

    private static void writePng(Bitmap bitmap, String path) throws IOException {
        OutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Rebuilds the painting from NAME.stk and, if there is one, NAME.photo; false, with the
     * painting untouched, when it can't.
     */
    public boolean loadPainting(PaintEngine engine, String name) {
        int width;
        int height;
        int background;
        // Strokes are collected here, so the engine is not touched until the whole file has been
        // read.
        ArrayList<Stroke> strokes = new ArrayList<>();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(paintingDir + name + ".stk")));
            // This return still closes the stream through finally.
            if (in.readInt() != STROKE_FILE_VERSION) {
                return false;
            }
            width = in.readInt();
            height = in.readInt();
            background = in.readInt();
            // A zero or negative count reads no strokes.
            for (int count = in.readInt(); count > 0; count--) {
                int style = in.readInt();
                Brush brush = Brush.create(style);
                brush.setColor(in.readInt());
                brush.setSize(in.readFloat());
                brush.setOpacity(in.readInt());
                Stroke stroke = new Stroke();
                stroke.setBrush(brush, style, in.readInt());
                for (int points = in.readInt(); points > 0; points--) {
                    // Java evaluates arguments left to right, so the first float read is x and the
                    // second is y.
                    stroke.addPoint(new TouchPoint(in.readFloat(), in.readFloat()), false);
                }
                strokes.add(stroke);
            }
            // This runs after all reading and reallocates only when the size differs. The setImage
            // call below redraws the base in the loaded background colour.
            engine.resize(width, height);
        } catch (IOException | RuntimeException ex) {
            return false;
        } finally {
            close(in);
        }
        engine.backgroundColor = background;
        File photo = new File(paintingDir + name + PHOTO);
        // decodeFile returns null for an unreadable photo, which setImage treats as no photo.
        engine.setImage(photo.exists() ? BitmapFactory.decodeFile(photo.getPath()) : null);
        // reset clears strokes and history before the replay. appendStroke then adds each stroke
        // to the picture and the history, which trimHistory caps, so 60 strokes leave 50 undo
        // entries.
        engine.reset();
        for (Stroke stroke : strokes) {
            engine.appendStroke(stroke);
        }
        // A painting loaded under "recovery" gets no name, so the next save writes under a new
        // timestamp name instead.
        engine.name = name.equals("recovery") ? null : name;
        return true;
    }

    public void deletePainting(String name) {
        // File.delete returns false for a missing file, which is ignored, so a painting without a
        // photo is removed the same way.
        new File(paintingDir + name + ".png").delete();
        new File(paintingDir + name + ".stk").delete();
        new File(paintingDir + name + PHOTO).delete();
    }

    /**
     * Closes any progress dialog and drops the references to the save task and the engine.
     */
    public void release() {
        dismissProgressDialog();
        saveTask = null;
        painting = null;
    }
}
