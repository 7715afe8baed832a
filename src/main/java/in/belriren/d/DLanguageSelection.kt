/*
 * Shows a language picker as a custom dialog tagged "LANG_SELECTION". The close button dismisses
 * the dialog and calls onIgnore. A two-column grid lists twelve fixed Lang entries, and tapping
 * one dismisses the dialog, then calls onLangSelected and onClose in that order. Lang is a
 * parcelable entry holding a title, a language code and a string resource id.
 */
package `in`.belriren.d

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import `in`.belriren.d.views.DDialog
import kotlinx.android.parcel.Parcelize

object DLanguageSelection {


    /**
     * onLangSelected may be null, and then a tap only dismisses the dialog and calls onClose.
     * onClose runs only after a language tap, and onIgnore only after the close button.
     */
    fun showLanguageSelectionDialog(
        context: FragmentActivity, onLangSelected: ((Lang) -> Unit)? = null,
        onClose: () -> Unit = { }, onIgnore: () -> Unit = {  }
    ) {
        DDialog.showCustomDialog(
            context, "LANG_SELECTION", R.layout.app_snippet_lang_selection, { view, dialog ->
                view.findViewById<View>(R.id.close).setOnClickListener {
                    dialog.dismiss()
                    onIgnore()
                }

                view.findViewById<DGenericRecyclerView>(R.id.grid).also { grid ->

                    val list = arrayListOf(
                        Lang("BENGALI","bn", R.string.bangla_loc),
                        Lang("HINDI","hi", R.string.hindi_loc),
                        Lang("MARATHI", "mr", R.string.marathi_loc),
                        Lang("PUNJABI","pa",  R.string.punjabi_loc),
                        Lang("ENGLISH","en",  R.string.english_loc),
                        Lang("TAMIL","ta", R.string.tamil_loc),
                        Lang("TELUGU","te", R.string.telugu_loc),
                        Lang("KANNADA","kn", R.string.kannada_loc),
                        Lang("MALAYALAM","ml", R.string.malayalam_loc),
                        Lang("GUJRATI","gu", R.string.gujrati_loc),
                        Lang("Assamese","as", R.string.assamese_loc),
                        Lang("ODIA","or", R.string.odia_loc)
                    )

                    // render casts each item view to TextView and each element to Lang, so the
                    // btn_lang layout root must be a TextView and the list may hold only Lang
                    // values, or the casts throw ClassCastException.
                    grid.setup(DGenericRecyclerView.Config(
                        R.layout.btn_lang,
                        gridCount = 2,
                        render = { itemView, pos, elem ->
                            val tv = (itemView as TextView)
                            val lang = (elem as Lang)
                            tv.setBackgroundResource(DUtils.getRandomRingBackground())
                            tv.text = lang.title

                            tv.setOnClickListener {
                                // The dialog is dismissed before either callback runs.
                                dialog.dismiss()
                                onLangSelected?.invoke(lang)
                                onClose()
                            }
                        }
                    ))
                    grid.setItems(list)

                }


            }
        )
    }


    /**
     * Parcelize generates the Parcelable code from the three constructor properties.
     */
    @Parcelize
    data class Lang(
        val title: String,
        val code: String,
        val textRes: Int
    ) : IdEntry()

}
