/*
 * Lets the user mark up the image whose file path arrives in the "edit_img" extra, then writes the
 * result back to that same file. onCreate scales the image to the screen width, and initCanvas
 * paints it onto drawBitmap, the bitmap the ImageView shows. onTouch adds green freehand lines,
 * ovals or rectangles and records each one as a PaintStroke. Undo redraws the source with
 * initCanvas and replays the remaining strokes, while redo draws the restored stroke on top. On
 * confirm, SaveBitmapThread scales the drawing back to the source size and saves it as PNG; the
 * handler then returns the path as "edited_img" and finishes.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.ToolUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class FingerDrawActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {

    private TextView titleView;
    private ImageView titleLeftView;
    private ImageView titleRightView;
    private LoadingDialog loadingDialog;

    private Bitmap sourceBitmap; // 原图像
    private Bitmap drawBitmap;  // 绘图像

    private ImageView canvasView;

    private Canvas canvas;

    private Paint paint;

    private Paint bitmapPaint;

    private Path currentPath;

    /**
     * Committed strokes, oldest first; undo replays them in this order over a fresh copy of the
     * source.
     */
    private ArrayList<PaintStroke> strokes;

    /**
     * Strokes taken back by undo, most recent at the end, so redo restores them in the reverse
     * order of undoing.
     */
    private ArrayList<PaintStroke> redoStack;

    private PaintStroke currentStroke;

    private Button undoButton;

    private Button redoButton;

    /**
     * Path read from the "edit_img" extra; the image is loaded from it and the edited image is
     * written back to it.
     */
    private String imagePath;

    // 计算比例
    private float scale;

    /**
     * Display width in pixels; onCreate makes the drawing surface this wide.
     */
    private float screenWidth;

    private float scaledHeight;

    /**
     * Size the saved image is scaled back to: the file's size from onCreate, or the decoded size
     * after onActivityResult. Both stay 0 when no image was decoded.
     */
    private int imageWidth = 0;

    private int imageHeight = 0;

    // 绘图模式： 0曲线、1圆形、2矩形
    private int drawMode = 1;

    /**
     * Freehand mode moves this point along with the finger. The shape modes leave it at the press
     * point, so each shape spans from where the finger went down to where it is now.
     */
    private float lastX;

    private float lastY;

    private Button lineButton;

    private Button circleButton;

    private Button rectButton;

    /**
     * 初始画板
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finger_draw);
        titleLeftView = (ImageView) findViewById(R.id.iv_inner_title_left);
        titleLeftView.setOnClickListener(this);
        titleLeftView.setImageResource(R.drawable.title_cancel);

        titleRightView = (ImageView) findViewById(R.id.iv_set_title_right);
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setImageResource(R.drawable.title_sure);
        titleRightView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(R.string.title_edit_img);

        imagePath = this.getIntent().getStringExtra("edit_img");
        screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        Bitmap bm = ToolUtils.getDiskBitmap(imagePath);

        canvasView = (ImageView) findViewById(R.id.image);
        canvasView.setOnTouchListener(this);
        strokes = new ArrayList<PaintStroke>();
        redoStack = new ArrayList<PaintStroke>();

        undoButton = (Button) findViewById(R.id.undo);
        undoButton.setOnClickListener(this);

        redoButton = (Button) findViewById(R.id.redo);
        redoButton.setOnClickListener(this);

        lineButton = (Button) findViewById(R.id.btn_line);
        lineButton.setOnClickListener(this);

        circleButton = (Button) findViewById(R.id.btn_circle);
        circleButton.setOnClickListener(this);

        rectButton = (Button) findViewById(R.id.btn_rect);
        rectButton.setOnClickListener(this);

        updateModeButtons();
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            // Fits the image to the screen width and keeps its proportions: a 2160 x 3840 image on
            // a 1080-pixel-wide screen gives scale 0.5 and a 1080 x 1920 drawing surface.
            scale = screenWidth / bm.getWidth();
            scaledHeight = bm.getHeight() * scale;
            sourceBitmap = ToolUtils.zoomBitmap(bm, screenWidth, scaledHeight);
            // Starts empty in the source's pixel format; initCanvas paints the scaled source into
            // it.
            drawBitmap = Bitmap.createBitmap((int) screenWidth, (int) scaledHeight,
                    sourceBitmap.getConfig());
            initCanvas();
        }

    }

    /**
     * 初始画板参数
     */
    public void initCanvas() {
        // Every call starts over: a new canvas on drawBitmap, a new green 7-pixel stroke paint,
        // and the source drawn with an identity matrix over whatever was there, which wipes all
        // strokes. Undo depends on this to clear the picture before replaying.
        canvas = new Canvas(drawBitmap);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(7);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        Matrix matrix = new Matrix();

        canvas.drawBitmap(sourceBitmap, matrix, paint);
        canvasView.setImageBitmap(drawBitmap);
        canvasView.setOnTouchListener(this);
        currentPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

    }

    /**
     * 触摸事件处理
     */
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without a decoded image there is no canvas to draw on, so touches are ignored.
        if (canvas == null) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press begins a new path and stroke that share the current paint; the stroke
                // enters strokes only in the move or release handling below.
                currentPath = new Path();
                currentStroke = new PaintStroke();
                currentStroke.path = currentPath;
                currentStroke.paint = paint;

                currentPath.reset();
                currentPath.moveTo(x, y);

                lastX = x;
                lastY = y;

                canvasView.invalidate();
                if (drawMode == 1) {
                    shapeCount = 0;
                } else if (drawMode == 2) {
                    shapeCount = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Freehand: moves of under 4 pixels on both axes are skipped. Otherwise a
                // quadratic curve is added with the last point as control and the midpoint as end,
                // followed by a line to the finger. Example: from (100,100) to (110,104) adds a
                // curve ending at (105,102) and a line to (110,104).
                if (drawMode == 0) {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);

                    if (dx >= 4 || dy >= 4) {
                        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                        lastX = x;
                        lastY = y;
                        currentPath.lineTo(lastX, lastY);
                        canvas.drawPath(currentPath, paint);
                    }
                } else if (drawMode == 1) {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);

                    if (dx >= 4 || dy >= 4) {
                        // The preview from the previous move is removed by undo, which rebuilds
                        // the canvas; it is taken off the redo stack again.
                        if (shapeCount > 0) {
                            undo();
                            redoStack.remove(redoStack.size() - 1);
                        }
                        // When the finger is strictly left of or above the press point, the
                        // corners are reordered so the smaller x and y come first; otherwise the
                        // press point is the top-left. Example: a press at (300,200) with the
                        // finger at (100,50) gives RectF(100, 50, 300, 200).
                        RectF arcRectF;
                        if (lastX > x && lastY > y) {
                            arcRectF = new RectF((int) x, (int) y, (int) lastX,
                                    (int) lastY);
                        } else if (lastX > x && lastY < y) {
                            arcRectF = new RectF((int) x, (int) lastY,
                                    (int) lastX, (int) y);
                        } else if (lastX < x && lastY > y) {
                            arcRectF = new RectF((int) lastX, (int) y,
                                    (int) x, (int) lastY);
                        } else {
                            arcRectF = new RectF((int) lastX, (int) lastY,
                                    (int) x, (int) y);
                        }

                        // A 360-degree sweep adds the oval inscribed in that rectangle to the
                        // stroke's path, which is then drawn straight onto the canvas.
                        currentPath.addArc(arcRectF, 0, 360);
                        canvas.drawPath(currentPath, paint);

                        currentStroke.path = currentPath;
                        currentStroke.paint = paint;
                        // The stroke is pushed on each qualifying move and shapeCount counts those
                        // pushes, so the next move knows a preview must be undone first.
                        strokes.add(currentStroke);

                        shapeCount++;
                    }
                } else if (drawMode == 2) {
                    // Rectangle mode follows the oval mode step for step; only the shape added to
                    // the path differs.
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);

                    if (dx >= 4 || dy >= 4) {
                        if (shapeCount > 0) {
                            undo();
                            redoStack.remove(redoStack.size() - 1);
                        }
                        RectF arcRectF;
                        if (lastX > x && lastY > y) {
                            arcRectF = new RectF((int) x, (int) y, (int) lastX,
                                    (int) lastY);
                        } else if (lastX > x && lastY < y) {
                            arcRectF = new RectF((int) x, (int) lastY,
                                    (int) lastX, (int) y);
                        } else if (lastX < x && lastY > y) {
                            arcRectF = new RectF((int) lastX, (int) y,
                                    (int) x, (int) lastY);
                        } else {
                            arcRectF = new RectF((int) lastX, (int) lastY,
                                    (int) x, (int) y);
                        }

                        currentPath.addRect(arcRectF, Path.Direction.CW);
                        canvas.drawPath(currentPath, paint);

                        currentStroke.path = currentPath;
                        currentStroke.paint = paint;
                        strokes.add(currentStroke);

                        shapeCount++;
                    }
                }
                canvasView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Freehand strokes are committed once, on release, and the path reference is
                // dropped so the next press starts a new one. Shape strokes were already pushed
                // while moving, so release only clears the preview count; a tap with no move
                // leaves no shape.
                if (drawMode == 0) {
                    strokes.add(currentStroke);
                    currentPath = null;
                } else if (drawMode == 1) {
                    shapeCount = 0;
                } else if (drawMode == 2) {
                    shapeCount = 0;
                }
                canvasView.invalidate();
                break;
        }
        return true;
    }

    /**
     * Number of times the current drag has pushed its shape stroke. It is reset to 0 on press and
     * release, and a value above 0 means the top of strokes is a preview to undo before redrawing.
     */
    int shapeCount = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_circle:
                drawMode = 1;
                updateModeButtons();
                break;
            case R.id.btn_rect:
                drawMode = 2;
                updateModeButtons();
                break;
            case R.id.btn_line:
                drawMode = 0;
                updateModeButtons();
                break;
            case R.id.undo:
                undo();
                break;
            case R.id.redo:
                redo();
                break;
            // Cancel closes the screen without setting a result.
            case R.id.iv_inner_title_left:
                finish();
                break;
            // Saving starts only once a drawing surface exists; the dialog stays up until the
            // handler receives the save-done message.
            case R.id.iv_set_title_right:
                if (drawBitmap != null) {
                    showDialog(null);
                    new SaveBitmapThread().start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按屏幕尺寸加载返回的图片并重建画板
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any OK result carrying a URI is loaded, whatever the request code.
        if (resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            Display currentDisplay = getWindowManager().getDefaultDisplay();
            float dw = currentDisplay.getWidth();
            float dh = currentDisplay.getHeight();
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the size: with inJustDecodeBounds the decoder fills
                // outWidth and outHeight and returns no bitmap.
                opts.inJustDecodeBounds = true;
                InputStream in = getContentResolver().openInputStream(uri);
                sourceBitmap = BitmapFactory
                        .decodeStream(
                                in,
                                null, opts);
                in.close();
                // Each ratio is how many screen lengths fit into the image along that axis,
                // rounded up. Sampling is set only when both ratios exceed 1, and then to the
                // larger one. Example: 4000 x 3000 on a 1080 x 1920 screen gives widthRatio 4 and
                // heightRatio 2, so inSampleSize is 4; 2000 x 1000 gives heightRatio 1 and no
                // sampling.
                int heightRatio = (int) Math.ceil(opts.outHeight / dh);
                int widthRatio = (int) Math.ceil(opts.outWidth / dw);
                if (heightRatio > 1 && widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        opts.inSampleSize = heightRatio;
                    } else {
                        opts.inSampleSize = widthRatio;
                    }
                }
                opts.inJustDecodeBounds = false;
                in = getContentResolver().openInputStream(uri);
                sourceBitmap = BitmapFactory
                        .decodeStream(
                                in,
                                null, opts);
                in.close();
                // An image that cannot be decoded leaves the current canvas as it is.
                if (sourceBitmap == null) {
                    return;
                }
                // The decoded size is what the drawing is saved at.
                imageWidth = sourceBitmap.getWidth();
                imageHeight = sourceBitmap.getHeight();
                // An image wider than the screen gets a screen-wide surface with its height kept
                // in proportion, so 2000 x 1500 on a 1080-wide screen gives 1080 x 810. Narrower
                // images keep their own size.
                if (sourceBitmap.getWidth() > dw) {
                    drawBitmap = Bitmap
                            .createBitmap(
                                    ((int) (dw)),
                                    ((int) (dw
                                            / sourceBitmap.getWidth() * sourceBitmap
                                            .getHeight())), sourceBitmap.getConfig());
                    // The source is scaled down to the drawing's size, as initCanvas draws it
                    // unscaled.
                    sourceBitmap = ToolUtils.zoomBitmap(sourceBitmap, drawBitmap.getWidth(),
                            drawBitmap.getHeight());
                } else {
                    drawBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), sourceBitmap.getConfig());
                }
                initCanvas();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undo rebuilds rather than erases: initCanvas restores the plain source, the last stroke
     * moves to redoStack, and every remaining stroke is drawn again in order. With no strokes,
     * nothing happens.
     */
    public void undo() {
        if (strokes != null) {
            if (strokes.size() > 0) {
                initCanvas();
                PaintStroke ps = strokes.get(strokes.size() - 1);
                redoStack.add(ps);
                strokes.remove(strokes.size() - 1);
                for (Iterator<PaintStroke> itr = strokes.iterator(); itr.hasNext(); ) {
                    PaintStroke psdraw = itr.next();
                    canvas.drawPath(psdraw.path, psdraw.paint);
                }
                canvasView.invalidate();
            }
        }
    }

    public void redo() {
        if (redoStack.size() > 0) {
            PaintStroke ps = redoStack.get(redoStack.size() - 1);
            strokes.add(ps);
            // The restored stroke was the newest one, so drawing it on top of the current picture
            // gives the same result as a full replay.
            canvas.drawPath(ps.path, ps.paint);
            redoStack.remove(redoStack.size() - 1);
            canvasView.invalidate();
        }
    }

    /**
     * Puts back the plain source and forgets all strokes, leaving nothing for undo or redo.
     */
    public void removeAllPaint() {
        initCanvas();
        strokes.clear();
        redoStack.clear();
        canvasView.invalidate();
    }

    public String saveBitmap(String path) {
        FileOutputStream outputStream = null;
        try {
            // Runs on SaveBitmapThread. The screen-sized drawing is first scaled back to
            // imageWidth x imageHeight, then passed through ToolUtils.compressImage before being
            // written as PNG over the file at path.
            drawBitmap = ToolUtils.zoomBitmap(drawBitmap, imageWidth,
                    imageHeight);
            drawBitmap = ToolUtils.compressImage(drawBitmap);
            outputStream = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            drawBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns path in every case; I/O errors are printed, not rethrown.
        return path;
    }

    /**
     * Created with the activity on the main thread, so the save thread's message is handled there,
     * where the result can be set and the activity finished. Message 0 means the save has
     * completed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("edited_img", imagePath);
                    FingerDrawActivity.this.setResult(RESULT_OK, intent);
                    dissmissDialog();
                    finish();

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * All three buttons are reset to their normal image, and then the button for drawMode gets its
     * pressed image.
     */
    private void updateModeButtons() {
        circleButton.setBackground(getResources().getDrawable(R.drawable.edit_circle_normal));
        rectButton.setBackground(getResources().getDrawable(R.drawable.edit_rect_normal));
        lineButton.setBackground(getResources().getDrawable(R.drawable.edit_line_normal));
        if (drawMode == 0) {
            lineButton.setBackground(getResources().getDrawable(R.drawable.edit_line_press));

        } else if (drawMode == 1) {
            circleButton.setBackground(getResources().getDrawable(R.drawable.edit_circle_press));
        } else if (drawMode == 2) {
            rectButton.setBackground(getResources().getDrawable(R.drawable.edit_rect_press));
        }
    }

    /**
     * One recorded shape: its path and the paint it was drawn with, which is enough for undo to
     * redraw it.
     */
    final class PaintStroke {
        Path path;
        Paint paint;
    }

    /**
     * Keeps the file write off the main thread; message 0 is sent only after saveBitmap returns.
     */
    final class SaveBitmapThread extends Thread {

        public SaveBitmapThread() {
        }

        @Override
        public void run() {
            super.run();
            saveBitmap(imagePath);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Each call replaces loadingDialog with the instance returned by LoadingDialog.getInstance;
     * dissmissDialog closes the latest one.
     */
    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(this, msg);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }
}
