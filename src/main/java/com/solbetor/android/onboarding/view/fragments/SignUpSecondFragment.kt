/*
 * Runs the second sign-up step, where the user adds a profile photo and fills in document and bank
 * fields, then the whole registration is submitted. The photo comes either from the camera, which
 * writes into a FileProvider file, or from the gallery, whose content URI ImageFilePath turns into
 * a file path. Either way the result is stored in `path`, which must be non-empty before
 * submitting. The first-step values arrive as fragment arguments and go to
 * OnBoardingViewModel.memberRegister along with the new fields. The observer on
 * registerResponseLiveData then drives the progress dialog, the toasts and the move to
 * OnBoardingActivity.
 */
package com.solbetor.android.onboarding.view.fragments

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.solbetor.android.R
import com.solbetor.android.onboarding.model.PackageResponseModel
import com.solbetor.android.onboarding.view.activity.OnBoardingActivity
import com.solbetor.android.onboarding.viewmodel.OnBoardingViewModel
import com.solbetor.android.utils.ImageFilePath
import com.solbetor.android.utils.StatusCode
import com.solbetor.android.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SignUpSecondFragment : Fragment() {

    private lateinit var onBoardingViewModel: OnBoardingViewModel
    /**
     * These fields through password are filled from the arguments in onViewCreated; as lateinit
     * they throw if read before that.
     */
    private lateinit var name: String
    private lateinit var referenceId: String
    private lateinit var packageId: String
    private lateinit var email: String
    private lateinit var mobile: String
    private lateinit var city: String
    private lateinit var state: String
    private lateinit var address: String
    private lateinit var password: String
    /**
     * Assigned only in showProgressDialog, so it stays uninitialized until a START response
     * arrives; dismissDialog relies on its catch for that case.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * The request codes tell results apart in onActivityResult, which treats any OK result other
     * than REQUEST_TAKE_PHOTO as a gallery pick.
     */
    val REQUEST_GALLERY_PHOTO = 1223
    val REQUEST_TAKE_PHOTO = 1224
    private lateinit var photoURI: Uri
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 101
    /**
     * The file the camera writes into, set in dispatchTakePictureIntent and restored in onCreate
     * after recreation.
     */
    private lateinit var mPhotoFile: File
    /**
     * Empty until an image is chosen, and submitting is refused while it is empty.
     */
    private var path: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so it survives
        // configuration changes but is not shared with the activity.
        onBoardingViewModel = ViewModelProviders.of(this).get(OnBoardingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera can answer a recreated fragment, so the file it writes to is kept in the saved
        // state.
        savedInstanceState?.getString("photo_file")?.let { mPhotoFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because no capture may have happened yet, and reading an
        // uninitialized lateinit throws.
        if (::mPhotoFile.isInitialized) outState.putString("photo_file", mPhotoFile.absolutePath)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up_second, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each value is cast with `as String`, so a missing key gives null and the cast throws;
        // all nine keys must be supplied under these exact spellings.
        name = arguments?.get("member_name") as String
        referenceId = arguments?.get("refrense_id") as String
        packageId = arguments?.get("package_id") as String
        email = arguments?.get("email") as String
        mobile = arguments?.get("mobile_no") as String
        city = arguments?.get("city") as String
        state = arguments?.get("state") as String
        address = arguments?.get("address") as String
        password = arguments?.get("password") as String
        observeMemberRegistration()



        requireView().findViewById<TextView>(R.id.uploadPicture).setOnClickListener {
            // Runtime permissions exist only from API 23; on older devices they are granted at
            // install, so the dialog opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If anything is missing, a request starts instead, and the dialog waits for
                // onRequestPermissionsResult.
                if (checkAndRequestPermissions(requireContext()))
                    showChoiceDialog()
            } else
                showChoiceDialog()
        }

        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            val pancard: String = requireView().findViewById<EditText>(R.id.et_pancard).text.toString()
            val adhaar: String = requireView().findViewById<EditText>(R.id.et_aadhar).text.toString()
            val account: String = requireView().findViewById<EditText>(R.id.et_account_no).text.toString()
            val ifsc: String = requireView().findViewById<EditText>(R.id.et_ifsc).text.toString()
            val holderName: String =
                requireView().findViewById<EditText>(R.id.et_holder_name).text.toString()
            val bankName: String =
                requireView().findViewById<EditText>(R.id.et_bank_name).text.toString()
            // The checks run in order: photo, aadhaar, account, IFSC, holder name, bank name. The
            // first empty one shows its toast and stops the chain. The pancard value has no check
            // and is sent as typed, even if empty.
            if (path.isNotEmpty()) {
                if (adhaar.isNotEmpty()) {
                    if (account.isNotEmpty()) {
                        if (ifsc.isNotEmpty()) {
                            if (holderName.isNotEmpty()) {
                                if (bankName.isNotEmpty()) {
                                    // The argument order has to match memberRegister's parameters;
                                    // `path` is the local file path of the chosen photo.
                                    onBoardingViewModel.memberRegister(
                                        referenceId, packageId, name, mobile,
                                        email, password, city, state, address, pancard, adhaar,
                                        account, ifsc, holderName, bankName, path
                                    )
                                } else {
                                    Utils.showToast(
                                        requireContext(),
                                        getString(R.string.enter_bank_name)
                                    )
                                }
                            } else
                                Utils.showToast(
                                    requireContext(),
                                    getString(R.string.enter_holder_name)
                                )
                        } else
                            Utils.showToast(requireContext(), getString(R.string.enter_ifsc))
                    } else
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.enter_account_number)
                        )
                } else
                    Utils.showToast(requireContext(), getString(R.string.enter_aadhar))
            } else
                Utils.showToast(requireContext(), getString(R.string.add_phtoto))
        }
    }

    /**
     * Returns true only when CAMERA and READ_EXTERNAL_STORAGE are both granted. Otherwise it
     * requests just the missing ones and returns false. For example, with camera granted but
     * storage not, only READ_EXTERNAL_STORAGE is requested.
     */
    private fun checkAndRequestPermissions(context: Context): Boolean {
        val readPhoto = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val cameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        )

        val listPermissionsNeeded = mutableListOf<String>()
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (readPhoto != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult with code 101.
            requestPermissions(
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )

            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // If either permission is denied, nothing happens; the next tap on the upload view asks
        // again.
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Reads the current permission state instead of grantResults, so the dialog opens
                // only when CAMERA and READ_EXTERNAL_STORAGE are both granted.
                val cameraPermission = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                )
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    val readPhoto = ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    if (readPhoto == PackageManager.PERMISSION_GRANTED) {
                        showChoiceDialog()
                    }
                }
            }
        }
    }

    private fun showChoiceDialog() {
        // The dialog shows `arr`, while the adapter holds the same labels in the same order and is
        // used only to map `which` back to a label, so the two lists must stay in step.
        val arr = arrayOf("Capture From Camera", "Select From Gallery")
        val builder = AlertDialog.Builder(requireContext())

        val arrayAdapter = ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item)
        arrayAdapter.add("Capture From Camera")
        arrayAdapter.add("Select From Gallery")
        builder.setItems(arr) { dialog, which ->
            dialog.dismiss()
            // The choice is matched by label text, and anything other than the camera label falls
            // through to the gallery.
            if (arrayAdapter.getItem(which) == "Capture From Camera") {
                dispatchTakePictureIntent()
            } else
                dispatchGalleryIntent()
        }
        builder.show()
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no app can capture; in that case the choice silently
        // does nothing.
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // If the file can't be created, photoFile stays null and no camera intent is
                // launched.
                photoFile = createImageFile(requireContext())
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    "com.solbetor.android.fileprovider",
                    photoFile
                )
                // The file is kept because, with EXTRA_OUTPUT set, the camera writes to that URI
                // and the result intent may carry no data.
                mPhotoFile = photoFile
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    private fun dispatchGalleryIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_PHOTO)
    }

    /**
     * Builds the prefix "JPEG_" plus a timestamp down to the second plus "_". createTempFile then
     * adds random digits and ".jpg", so two captures in the same second still get distinct files.
     * getExternalFilesDir may return null, and createTempFile then falls back to the default temp
     * directory.
     */
    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored, and any earlier `path` is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                try {
                    // Handler() binds to the current (main) thread's looper and runs the block
                    // 1000 ms later. `path` changes only then, so a sign-up tap within that second
                    // still sees the previous value.
                    Handler().postDelayed({
                        try {
                            // If mPhotoFile was never set, reading it throws and the inner catch
                            // absorbs it.
                            path = mPhotoFile.absolutePath
                            showImage()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 1000)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                val selectedImageUri = data?.data
                // ImageFilePath converts the content URI to a file path so that
                // BitmapFactory.decodeFile can read it.
                path = ImageFilePath.getPath(requireContext(), selectedImageUri!!)
                showImage()
            }
        }
    }

    private fun showImage(){
        try
        {
            // decodeFile returns null for an unreadable file, and setImageBitmap(null) then clears
            // the image.
            val bitmap = BitmapFactory.decodeFile(path)
            requireView().findViewById<CircleImageView>(R.id.imageView).setImageBitmap(bitmap)
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun observeMemberRegistration(){
        // Existing observers owned by this fragment are removed first, so a repeated onViewCreated
        // does not stack duplicate observers.
        onBoardingViewModel.registerResponseLiveData.removeObservers(this)
        onBoardingViewModel.registerResponseLiveData.observe(this, Observer<PackageResponseModel> { response ->
            when (response?.statusCode) {
                StatusCode.START -> {
                    showProgressDialog()
                }
                StatusCode.SUCCESS -> {
                    dismissDialog()
                    // Status "1" means the account was created; the server message is toasted
                    // either way.
                    if (response.status == "1")
                        navigateToLogin()
                    Utils.showToast(requireContext(), response.msg)
                }
                StatusCode.ERROR -> {
                    dismissDialog()
                    Utils.showToast(requireContext(), response.msg)
                }
                StatusCode.NETWORK_ERROR -> {
                    dismissDialog()
                }
                else -> {
                }

            }
            // Clear the consumed response so it is not delivered again
            if (onBoardingViewModel.registerResponseLiveData.value != null) {
                // Writing null notifies this observer again with null, which hits the else branch
                // and then skips this block because the value is already null.
                onBoardingViewModel.registerResponseLiveData.value = null
            }
        })
    }

    private fun navigateToLogin(){
        val intent = Intent(requireContext(), OnBoardingActivity::class.java)
        // The hosting activity is finished right after, so Back does not return to this sign-up
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        activity?.finish()
    }

    private fun showProgressDialog() {
        // A new dialog is built on each START, replacing the reference to any earlier one.
        progressDialog = ProgressDialog(context, R.style.MyGravity)
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        progressDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressDialog.show()
    }

    private fun dismissDialog(){
        // The catch also covers the case where progressDialog was never initialized, for example
        // in onDestroy when no START arrived.
        try {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached after the
        // fragment is gone.
        dismissDialog()
        super.onDestroy()
    }
}
