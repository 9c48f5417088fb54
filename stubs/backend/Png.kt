// Part of the stand-in for the app's backend (see Backend.kt): makes the plain solid-colour PNGs that the
// seeded posts, avatars and the AI-generation stand-in serve. Pure JDK (java.util.zip), no java.awt.
package stubs.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object Png {
    /** A [width] x [height] RGB image filled with [rgb] (0xRRGGBB). */
    fun solid(rgb: Int, width: Int = 96, height: Int = 128): ByteArray {
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z -> repeat(height) { z.write(row) } }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray()
        chunk(out, "IHDR", ihdr)
        chunk(out, "IDAT", raw.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** A colour derived from [seed] (e.g. a prompt), bright enough to tell apart. */
    fun colourOf(seed: String): Int {
        val h = seed.hashCode()
        return (0x40 + (h and 0x7f) shl 16) or (0x40 + (h shr 8 and 0x7f) shl 8) or (0x40 + (h shr 16 and 0x7f))
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32().apply { update(typeBytes); update(data) }
        d.writeInt(crc.value.toInt())
    }
}
