package storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import data.Painting;
import e1.Brush;
import engine.PaintEngine;
import g1.Stroke;
import g1.TouchPoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Paintings live in the app's files folder as paintings/NAME.png (the picture) and NAME.stk (its
 * size, background colour and every stroke), enough to edit and replay them.
 */
public final class FileManager {
    public static final int STROKE_FILE_VERSION = 1;
    public static final int THUMBNAIL_SIZE = 256;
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
        File[] files = new File(paintingDir).listFiles((dir, file) -> file.endsWith(".png"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            String name = file.getName().substring(0, file.getName().length() - 4);
            list.add(new Painting(name, BitmapFactory.decodeFile(file.getPath(), options)));
        }
    }

    /** Writes the painting under its name, or a new one, and marks it saved. */
    public boolean savePainting() {
        PaintEngine engine = painting;
        String name = engine.name != null ? engine.name : "paint_" + System.currentTimeMillis();
        try (OutputStream png = new BufferedOutputStream(new FileOutputStream(paintingDir + name + ".png"));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(paintingDir + name + ".stk")))) {
            engine.getPaintingBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
            out.writeInt(STROKE_FILE_VERSION);
            out.writeInt(engine.width);
            out.writeInt(engine.height);
            out.writeInt(engine.backgroundColor);
            out.writeInt(engine.strokes.size());
            for (Object item : engine.strokes) {
                Stroke stroke = (Stroke) item;
                out.writeInt(stroke.style);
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
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            return false;
        }
        engine.name = name;
        engine.isSaved = true;
        return true;
    }

    /** Rebuilds the painting from NAME.stk; false, with the painting untouched, when it can't. */
    public boolean loadPainting(PaintEngine engine, String name) {
        int width;
        int height;
        int background;
        ArrayList<Stroke> strokes = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(paintingDir + name + ".stk")))) {
            if (in.readInt() != STROKE_FILE_VERSION) {
                return false;
            }
            width = in.readInt();
            height = in.readInt();
            background = in.readInt();
            for (int count = in.readInt(); count > 0; count--) {
                int style = in.readInt();
                Brush brush = Brush.create(style);
                brush.setColor(in.readInt());
                brush.setSize(in.readFloat());
                brush.setOpacity(in.readInt());
                Stroke stroke = new Stroke();
                stroke.setBrush(brush, style, in.readInt());
                for (int points = in.readInt(); points > 0; points--) {
                    stroke.addPoint(new TouchPoint(in.readFloat(), in.readFloat()), false);
                }
                strokes.add(stroke);
            }
            engine.resize(width, height);
        } catch (IOException | RuntimeException ex) {
            return false;
        }
        engine.backgroundColor = background;
        engine.setImage(null);
        engine.reset();
        for (Stroke stroke : strokes) {
            engine.appendStroke(stroke);
        }
        engine.name = name.equals("recovery") ? null : name;
        return true;
    }

    public void deletePainting(String name) {
        new File(paintingDir + name + ".png").delete();
        new File(paintingDir + name + ".stk").delete();
    }

    public void release() {
        dismissProgressDialog();
        saveTask = null;
        painting = null;
    }
}
