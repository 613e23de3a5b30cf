/*
 * Lists and loads sticker images bundled in the app's assets. The static initializer runs once at
 * class load, takes the asset manager from the context returned by Dumbstruck.Current() and
 * records each entry under "stickers" whose name UriUtil.containsImageExt accepts; a listing
 * failure leaves the list empty. Name lists and Sticker objects are handed out as fresh lists, and
 * loadSticker reads a named asset and decodes it into a bitmap inside a Task.
 */
package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import application.Dumbstruck;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import model.sticker.Sticker;

import threading.Async;
import threading.Task;

public class StickerUtil
{
    private static AssetManager assets;

    public static final String STICKER_PATH = "stickers";
    private static ArrayList<String> stickerNames;

    /**
     * Needs Dumbstruck.Current() to return a usable context when the class is first touched; the
     * asset manager is kept for later loads.
     */
    static
    {
        stickerNames = new ArrayList<>();

        Context context = Dumbstruck.Current();
        assets = context.getAssets();
        try
        {
            String[] names = assets.list(STICKER_PATH);
            for(String name : names)
            {
                if(UriUtil.containsImageExt(name))
                    stickerNames.add(name);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy, so callers cannot change the shared list.
     */
    public static ArrayList<String> getStickerNames()
    {
        return new ArrayList<>(stickerNames);
    }

    public static ArrayList<Sticker> getStickers()
    {
        ArrayList<Sticker> ret = new ArrayList<>();
        for(String fileName : stickerNames)
            ret.add(new Sticker(fileName));

        return ret;
    }

    /**
     * A null sticker becomes a null name, which the string overload turns into a null bitmap.
     */
    public static Task<Bitmap> loadSticker(Sticker sticker, int resolutionLimit)
    {
        String stickerName = sticker != null ? sticker.getName() : null;
        return loadSticker(stickerName, resolutionLimit);
    }

    public static Task<Bitmap> loadSticker(String stickerName, int resolutionLimit)
    {
        // The read and decode run inside the lambda passed to Async.wrap. The task's result is
        // null for an empty name or an I/O failure; otherwise it is whatever
        // MediaUtil.decodeBitmap returns under resolutionLimit.
        return Async.wrap(() ->
        {
            InputStream inputStream = null;
            Bitmap ret = null;

            if(!TextUtils.isEmpty(stickerName))
            {
                try
                {
                    inputStream = assets.open(STICKER_PATH + "/" + stickerName);
                    byte[] array = ByteStreams.toByteArray(inputStream);
                    ret = MediaUtil.decodeBitmap(array, resolutionLimit);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Closes the stream whether or not the read succeeded, ignoring any error from
                    // close.
                    if(inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        } catch(Exception e) { }
                    }
                }
            }

            return ret;
        });
    }
}
