package qr

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws content as a 300 by 300 pixel QR code, darkColor for the modules and lightColor for the
 * rest.
 */
class QrCodeGenerator {
    var content: String? = null
    var hasContent = false
    var darkColor: Int = 0
    var lightColor: Int = 0

    /**
     * Encodes content. WriterException comes through when it does not fit in a QR code.
     */
    @Throws(WriterException::class)
    fun generate(): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) darkColor else lightColor
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
