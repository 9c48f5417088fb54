// Stand-in for androidndkgif's GifEncoder (its native encoder is not served here). Writes a real
// animated GIF: every frame is scaled to the canvas, mapped onto a fixed 3-3-2 RGB palette and LZW-coded.
package com.waynejo.androidndkgif

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.OutputStream

class GifEncoder {
    enum class EncodingType { ENCODING_TYPE_STABLE_HIGH_MEMORY }

    private var out: OutputStream? = null
    private var width = 0
    private var height = 0

    /**
     * In this stub, encodingType is ignored and the enum has only one value. In androidndkgif, the
     * encoding type picks the native colour quantizer, while this stub always uses its fixed
     * palette.
     */
    fun init(width: Int, height: Int, path: String, encodingType: EncodingType): Boolean {
        this.width = width
        this.height = height
        val o = BufferedOutputStream(File(path).outputStream())
        o.write("GIF89a".toByteArray(Charsets.US_ASCII))
        o.short(width); o.short(height)
        o.write(0xF7); o.write(0); o.write(0) // global table of 256 colours, background 0, no aspect
        for (i in 0 until 256) {
            o.write((i shr 5) * 255 / 7); o.write((i shr 2 and 7) * 255 / 7); o.write((i and 3) * 255 / 3)
        }
        // NETSCAPE2.0 application extension: loop forever
        o.write(byteArrayOf(0x21, 0xFF.toByte(), 11) + "NETSCAPE2.0".toByteArray(Charsets.US_ASCII) + byteArrayOf(3, 1, 0, 0, 0))
        out = o
        return true
    }

    fun encodeFrame(bitmap: Bitmap, delayMs: Int): Boolean {
        val o = out ?: return false
        val frame = if (bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, width, height, true)
        val argb = IntArray(width * height)
        frame.getPixels(argb, 0, width, 0, 0, width, height)
        val indices = ByteArray(argb.size) { i ->
            val c = argb[i]
            ((c shr 16 and 0xE0) or (c shr 11 and 0x1C) or (c shr 6 and 0x03)).toByte()
        }
        o.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0x04)) // graphic control: keep frame
        o.short(delayMs / 10); o.write(0); o.write(0)
        o.write(0x2C); o.short(0); o.short(0); o.short(width); o.short(height); o.write(0)
        o.write(8)
        lzw(indices, o)
        return true
    }

    fun close() {
        out?.let { it.write(0x3B); it.close() }
        out = null
    }

    private fun OutputStream.short(v: Int) {
        write(v and 0xFF); write(v shr 8 and 0xFF)
    }

    /** GIF LZW with 8-bit minimum code size; codes packed LSB first into sub-blocks of up to 255 bytes. */
    private fun lzw(pixels: ByteArray, o: OutputStream) {
        val clear = 256
        val eoi = 257
        val block = ByteArray(255)
        var blockLen = 0
        var acc = 0L
        var accBits = 0
        fun put(code: Int, size: Int) {
            acc = acc or (code.toLong() shl accBits)
            accBits += size
            while (accBits >= 8) {
                block[blockLen++] = (acc and 0xFF).toByte()
                acc = acc ushr 8
                accBits -= 8
                if (blockLen == 255) { o.write(255); o.write(block); blockLen = 0 }
            }
        }
        val dict = HashMap<Int, Int>()
        var size = 9
        var next = 258
        put(clear, size)
        var prefix = pixels[0].toInt() and 0xFF
        for (i in 1 until pixels.size) {
            val k = pixels[i].toInt() and 0xFF
            val key = (prefix shl 8) or k
            val found = dict[key]
            if (found != null) { prefix = found; continue }
            put(prefix, size)
            if (next >= (1 shl size) && size < 12) size++
            if (next < 4096) {
                dict[key] = next++
            } else {
                put(clear, size)
                dict.clear(); next = 258; size = 9
            }
            prefix = k
        }
        put(prefix, size)
        if (next >= (1 shl size) && size < 12) size++
        put(eoi, size)
        if (accBits > 0) put(0, 8 - accBits)
        if (blockLen > 0) { o.write(blockLen); o.write(block, 0, blockLen) }
        o.write(0)
    }
}
