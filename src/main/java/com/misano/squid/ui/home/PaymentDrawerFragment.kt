/*
 * Shows a payment QR code in a bottom sheet, saves it as a JPEG in the public DCIM folder, and
 * asks the server once per tap whether the payment has arrived. onCreateView builds everything: it
 * draws the image either by encoding an http link with ZXing or by decoding a data:image Base64
 * URI, then wires two buttons. The save button reads back whatever bitmap the ImageView holds and
 * writes it through MediaStore on Android 10 and later, or as a plain file before that. The check
 * button calls checkPaymentStatus and turns the returned status into a toast; on success it
 * refreshes the active profile and cached user profile on a background scope, closes the sheet and
 * asks an InvoiceActivity host to reload its invoices.
 */
package com.misano.squid.ui.home

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.misano.squid.InvoiceActivity
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.model.payload.CheckPaymentStatusPayload
import com.misano.squid.remote.Remote

import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bottom sheet that shows the payment QR code for paymentSn, lets the user save it to the gallery,
 * and asks the server whether the payment has arrived. Both values are kept in the arguments, so
 * the sheet the system recreates through the no-argument constructor shows the same payment.
 */
class PaymentDrawerFragment() :
    BottomSheetDialogFragment() {

    /**
     * The values live only in the bundle; nothing is copied into fields, so the getters below
     * always reflect the current arguments.
     */
    constructor(qrCodeUrl: String, paymentSn: String) : this() {
        arguments = bundleOf("qrCodeUrl" to qrCodeUrl, "paymentSn" to paymentSn)
    }

    /**
     * Read from the bundle on every access; requireArguments throws IllegalStateException if no
     * bundle was set, and the !! throws if a key is absent.
     */
    val qrCodeUrl: String get() = requireArguments().getString("qrCodeUrl")!!
    val paymentSn: String get() = requireArguments().getString("paymentSn")!!

    /**
     * Assigned in onCreateView, so touching these before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var qrCodeImageView: ImageView
    lateinit var saveToAlbumButton: AppCompatButton
    lateinit var paymentCompleteButton: AppCompatButton

    /**
     * Used only to serialise the refreshed user profile before it is handed to
     * MainApplication.saveUserProfile.
     */
    private val gson = Gson()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 加载布局
        val view = inflater.inflate(R.layout.fragment_payment_drawer, container, false)

        // 获取 ImageView 和按钮
        qrCodeImageView = view.findViewById(R.id.iv_payment_qr_code)
        saveToAlbumButton = view.findViewById(R.id.btn_payment_save_to_album)
        paymentCompleteButton = view.findViewById(R.id.btn_payment_complete)

        // The prefix picks the source: an http or https link is drawn as a QR code here, a
        // data:image URI is decoded as an image, and any other value leaves the ImageView empty.
        if (qrCodeUrl.startsWith("http")) {
            try {
                // 生成二维码 Bitmap 并设置到 ImageView 中
                val qrCodeBitmap = generateQRCode(qrCodeUrl)
                qrCodeImageView.setImageBitmap(qrCodeBitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        } else if (qrCodeUrl.startsWith("data:image")) {
            // A value without a comma makes the split in decodeBase64ToBitmap throw
            // IndexOutOfBoundsException, and bad Base64 throws IllegalArgumentException; both land
            // in the catch and leave the image blank.
            try {
                val qrCodeBitmap = decodeBase64ToBitmap(qrCodeUrl)
                qrCodeImageView.setImageBitmap(qrCodeBitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        saveToAlbumButton.setOnClickListener {
            // Android 10 and later write through MediaStore with RELATIVE_PATH, which needs no
            // storage permission; older versions write a File directly and must hold
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val permission =
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_MEDIA_LOCATION
                    )
                // The request is fired but the save below goes ahead in the same tap without
                // waiting for the answer.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION),
                        1
                    )
                }
                // Saves the bitmap currently on screen, so the file matches whichever QR source
                // was shown. With no image on screen there is nothing to save.
                val bitmap = (qrCodeImageView.drawable as? BitmapDrawable)?.bitmap ?: return@setOnClickListener
                // The name is qrcode-, a 20-digit stamp, a dash and paymentSn, so two saves of the
                // same payment in the same second differ only by the random part.
                val values = ContentValues().apply {
                    put(
                        MediaStore.Images.Media.DISPLAY_NAME,
                        "qrcode-${generateStringWithRandomNumber()}-${paymentSn}.jpg"
                    )
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                }
                // insert returns null if the provider refuses the row; then nothing is written,
                // yet the toast below still shows, with a null path.
                val uri = requireContext().contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                uri?.let {
                    val outputStream = requireContext().contentResolver.openOutputStream(uri)
                    if (outputStream != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    } else {
                        Log.e("outputStream is null")
                    }
                    // Safe calls keep a null stream from throwing; compress has already been
                    // skipped in that case.
                    outputStream?.flush()
                    outputStream?.close()
                }
                // The click can arrive after the sheet is detached, and Toast with a null context
                // would fail, so the message is dropped and only logged.
                if (isAdded) {
                    Toast.makeText(
                        context,
                        "保存成功，图片路径：${uri?.path}",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Log.w("PaymentDrawerFragment is not added")
                }
            } else {
                val permission =
                    ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                    // The write needs the permission, so the user taps again once it is granted.
                    return@setOnClickListener
                }
                // Before Android 10 the file goes straight into the shared DCIM directory and is
                // then registered with the media scanner so galleries can see it.
                val dir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val imageFileName = "qrcode-${generateStringWithRandomNumber()}-${paymentSn}.jpg"
                val imageFile = File(dir, imageFileName)
                // Same rule as the MediaStore branch: with no bitmap on screen the tap does
                // nothing, and no file is created because the stream is opened only after this
                // check.
                val bitmap = (qrCodeImageView.drawable as? BitmapDrawable)?.bitmap ?: return@setOnClickListener
                // The Sentry factory wraps the stream so the file write is recorded by Sentry's
                // file I/O instrumentation; writing behaves like the plain FileOutputStream.
                val fos = SentryFileOutputStream.Factory.create(FileOutputStream(imageFile), imageFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                fos.close()
                // Without this scan the new file may not show in the gallery until the system
                // rescans storage.
                MediaScannerConnection.scanFile(context, arrayOf(imageFile.toString()), null, null)
                if (isAdded) {
                    Toast.makeText(
                        context,
                        "保存成功，图片路径：${imageFile.absolutePath}",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Log.w("PaymentDrawerFragment is not added")
                }
            }
        }

        // Each tap makes one request; there is no polling, so the user taps again after paying.
        paymentCompleteButton.setOnClickListener {
            MainApplication.remoteApi
                .checkPaymentStatus(CheckPaymentStatusPayload(paymentSn)) { response, error ->
                    if (error != null) {
                        if (isAdded) {
                            Toast.makeText(requireContext(), error.message, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            Log.w("PaymentDrawerFragment is not added")
                        }
                    } else if (response != null) {
                        // 1 means paid, -1 means the order expired and must be placed again, 0
                        // means no payment yet, and any other value is shown to the user as an
                        // abnormal status with its number.
                        when (response.status) {
                            1 -> {
                                if (isAdded) {
                                    Toast.makeText(
                                        context,
                                        "支付成功",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    // Runs on the application-wide Global scope, so the profile
                                    // refresh continues after the sheet is dismissed on the next
                                    // lines.
                                    Global.launch(Dispatchers.IO) {
                                        val service = Remote.service.remote.get()
                                        service.profile().queryActive()?.let {
                                            service.profile().update(it.uuid)
                                        }

                                        // update local user profile
                                        MainApplication.remoteApi
                                            .getUserProfile { userRes, e ->
                                                run {
                                                    if (e != null) {
                                                        Log.e("remoteApi.getUserProfile error: ${e.message}")
                                                    } else if (userRes != null) {
                                                        MainApplication.saveUserProfile(
                                                            gson.toJson(
                                                                userRes
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                    }
                                    // 关闭抽屉
                                    this@PaymentDrawerFragment.dismiss()
                                    // Any other host just loses the sheet; only InvoiceActivity is
                                    // told to reload its list.
                                    if (activity is InvoiceActivity) {
                                        (activity as InvoiceActivity).refetchInvoices()
                                    }
                                } else {
                                    Log.w("PaymentDrawerFragment is not added")
                                }
                            }
                            -1 -> {
                                if (isAdded) {
                                    Toast.makeText(
                                        context,
                                        "订单过期，请重新下单！",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Log.w("PaymentDrawerFragment is not added")
                                }

                            }
                            // A pending payment leaves the sheet open so the user can pay and tap
                            // again.
                            0 -> {
                                if (isAdded) {
                                    Toast.makeText(
                                        context,
                                        "暂未收到付款，如果长时间收款异常，请联系客服！",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Log.w("PaymentDrawerFragment is not added")
                                }

                            }
                            else -> {
                                if (isAdded) {
                                    Toast.makeText(
                                        context,
                                        "状态异常【" + response.status + "】，请联系客服！",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Log.w("PaymentDrawerFragment is not added")
                                }

                            }
                        }
                    }
                }
        }

        return view
    }

    /**
     * Encodes data with UTF-8 and no quiet-zone margin into a 512 by 512 request and paints each
     * module black or white one pixel at a time.
     */
    private fun generateQRCode(data: String): Bitmap {
        val writer = QRCodeWriter()
        val hints: MutableMap<EncodeHintType, Any?> =
            EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // Zero margin lets the code fill the whole bitmap; the layout around the ImageView has to
        // supply any white border.
        hints[EncodeHintType.MARGIN] = 0
        val size = 512
        val bitMatrix: BitMatrix =
            writer.encode(data, BarcodeFormat.QR_CODE, size, size, hints)
        val width: Int = bitMatrix.width
        val height: Int = bitMatrix.height
        // Sized from the matrix rather than the request, since the writer may return a matrix
        // larger than asked for; RGB_565 has no alpha, which is enough for pure black and white.
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    /**
     * Expects a data URI such as data:image/png;base64,AAAA and decodes only the part after the
     * first comma; returns null if the bytes are not a decodable image.
     */
    fun decodeBase64ToBitmap(input: String): Bitmap? {
        val base64Image = input.split(",")[1]
        val imageBytes = Base64.decode(base64Image, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    /**
     * Builds a 14-digit local-time stamp followed by a 6-digit random number, 20 digits in all.
     */
    fun generateStringWithRandomNumber(): String {
        val timestamp =
            SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        // padStart keeps the width fixed: a draw of 42 becomes 000042, and 999999 stays as is.
        val randomPart = (0..999999).random().toString().padStart(6, '0')
        return timestamp + randomPart
    }

}
