/*
 * Registration screen that checks the form when the register button is tapped. It checks three
 * things in order: the password is not empty, it equals the confirmation, and the username is not
 * empty. The first check that fails puts its error on a TextInputLayout. Only when all three pass
 * are the username and password handed to SendNewUserAsync. Its callback closes the screen on
 * success or shows a toast.
 */
package app.quatatra.com.easytrack

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.Toast

import app.quatatra.com.easytrack.AsycTask.AbsAsync
import app.quatatra.com.easytrack.AsycTask.SendNewUserAsync

class NewUserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user)

        findViewById<Button>(R.id.btn_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // An empty password stops here, and the confirmation field is not compared.
                if (findViewById<TextInputLayout>(R.id.tl_password).editText?.text.toString().length == 0) {
                    findViewById<TextInputLayout>(R.id.tl_password).setError("Password can not be empty")
                } else {
                    if (findViewById<TextInputLayout>(R.id.tl_password).editText?.text.toString() == findViewById<TextInputLayout>(R.id.tl_con_password).editText?.text.toString()) {
                        // Clears errors left over from an earlier tap on both password fields once
                        // they match.
                        findViewById<TextInputLayout>(R.id.tl_password).setErrorEnabled(false)
                        findViewById<TextInputLayout>(R.id.tl_con_password).setErrorEnabled(false)
                        // The error-enabled flag doubles as the username result: it is turned on
                        // exactly when the username is empty, then read on the next line.
                        findViewById<TextInputLayout>(R.id.tl_username).setErrorEnabled(findViewById<TextInputLayout>(R.id.tl_username).editText?.text.toString().length == 0)
                        if (!findViewById<TextInputLayout>(R.id.tl_username).isErrorEnabled) {
                            SendNewUserAsync.start(findViewById<TextInputLayout>(R.id.tl_username).editText?.text.toString(),
                                    findViewById<TextInputLayout>(R.id.tl_password).editText?.text.toString(),
                                    object : AbsAsync.OnEnd<Any> {
                                        override fun execute(result: Any?) {
                                            // The callback expects a Boolean; true finishes this
                                            // activity, false keeps the form open.
                                            if (result as Boolean) {
                                                finish()
                                            } else {
                                                Toast.makeText(this@NewUserActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    })
                        } else {
                            findViewById<TextInputLayout>(R.id.tl_username).setError("User Name can not be empty")
                        }
                    } else {
                        // The mismatch error is shown under the password field, not the
                        // confirmation field.
                        findViewById<TextInputLayout>(R.id.tl_password).setError("Password and conform do not match")
                    }
                }

            }
        })
    }
}
