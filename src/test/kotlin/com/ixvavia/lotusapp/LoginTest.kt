/*
 * Tests the phone-and-password login and the registration screens reached from it. Login takes two
 * steps on one activity: the phone panel mobileCL must be passed before the password panel otpCL
 * appears. A correct password leads to MainDashboard, or to DemoDashboard for the demo account.
 * RegisterTest covers the field checks, sign-up that skips the code screen, refusals from stub,
 * and the OTP_Activity that appears once stub.verifyOtp is set.
 */
package com.ixvavia.lotusapp

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixvavia.lotusapp.Dashboard.DemoDashboard
import com.ixvavia.lotusapp.Dashboard.MainDashboard
import com.ixvavia.lotusapp.Login.LoginActivity
import com.ixvavia.lotusapp.Login.OTP_Activity
import com.ixvavia.lotusapp.Login.RegisterActivity
import com.ixvavia.lotusapp.stub.ApiStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LoginTest : AppRun() {
    @Test
    fun phoneStepRefusesAnEmptyPhoneThenShowsThePasswordPanel() {
        val login = openLogin()
        click(login, R.id.btnNext)
        // An empty phone is flagged on the field itself, and the password panel stays hidden.
        assertEquals("Enter Phone No", error(login, R.id.userephone))
        assertEquals(View.GONE, login.findViewById<View>(R.id.otpCL).visibility)
        type(login, R.id.userephone, "9876543210")
        click(login, R.id.btnNext)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.otpCL).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.mobileCL).visibility)
        // The phone typed in step one is echoed on the password panel.
        assertEquals("9876543210", text(login, R.id.showUserPhone))
        click(login, R.id.btn_login)
        // With no password, the login button only flags the field.
        assertEquals("Enter Password", error(login, R.id.userpassword))
    }

    @Test
    fun loginLandsOnTheMainDashboard() {
        assertTrue(login() is MainDashboard)
    }

    @Test
    fun loginFetchesTheAppKeyAgainWhenItsFirstRequestFailed() {
        // The app reads its server address from base_url in the lotusapp preferences, so the test
        // can point it elsewhere before launch.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lotusapp", Context.MODE_PRIVATE)
        // A second ApiStub is started only to get an address, then stopped so that requests to it
        // fail.
        val down = ApiStub().start()
        prefs.edit().putString("base_url", down.baseUrl).commit()
        down.stop()
        val login = launch(LoginActivity::class.java)
        // The request made at launch goes to the stopped server and fails with Fail.
        waitSnackbar(login, "Fail")
        // With the address restored, the login below can only succeed if the app fetches the key
        // again.
        prefs.edit().putString("base_url", stub.baseUrl).commit()
        type(login, R.id.userephone, "9876543210")
        click(login, R.id.btnNext)
        type(login, R.id.userpassword, "secret1")
        click(login, R.id.btn_login)
        assertTrue(next(login) is MainDashboard)
    }

    @Test
    fun demoUserLandsOnTheDemoDashboard() {
        assertTrue(login("9000000001", "demo123") is DemoDashboard)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = openLogin()
        type(login, R.id.userephone, "9876543210")
        click(login, R.id.btnNext)
        type(login, R.id.userpassword, "wrong")
        click(login, R.id.btn_login)
        waitSnackbar(login, "Invalid phone number or password")
        // After the refusal the loading view is hidden again and no screen is started.
        assertEquals(View.GONE, login.findViewById<View>(R.id.loadingView).visibility)
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun supportIconsDialAndOpenWhatsApp() {
        val login = openLogin()
        click(login, R.id.phone)
        val dial = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Both support icons use the same number: one as a tel: dial intent, the other inside a
        // chat link opened with ACTION_VIEW.
        assertEquals("tel:919000000000", dial.data.toString())
        click(login, R.id.whatsapp)
        val chat = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("http://api.whatsapp.com/send?phone=919000000000", chat.data.toString())
    }
}

class RegisterTest : AppRun() {
    private fun openRegister(): RegisterActivity {
        val login = openLogin()
        click(login, R.id.registerTV)
        return next(login) as RegisterActivity
    }

    /**
     * Fills in a name, the given phone and a password, then submits. The caller picks the phone so
     * that it hits either a new or an existing account.
     */
    private fun register(phone: String): RegisterActivity {
        val register = openRegister()
        type(register, R.id.username, "asha")
        type(register, R.id.userPhone, phone)
        type(register, R.id.userpassword, "pass42")
        click(register, R.id.btn_register)
        return register
    }

    @Test
    fun fieldsAreCheckedInOrder() {
        val register = openRegister()
        click(register, R.id.btn_register)
        assertEquals("Enter Username", error(register, R.id.username))
        // Each submit flags only the first empty field, so filling one field moves the error to
        // the next.
        type(register, R.id.username, "asha")
        click(register, R.id.btn_register)
        assertEquals("Enter Phone No", error(register, R.id.userPhone))
        type(register, R.id.userPhone, "9111111111")
        click(register, R.id.btn_register)
        assertEquals("Enter Password", error(register, R.id.userpassword))
    }

    @Test
    fun appVerifiesTheCodeItselfAndTheNewUserCanLogIn() {
        // With stub's default settings, registering a new phone goes straight to MainDashboard,
        // and the account can then log in with its password.
        assertTrue(next(register("9111111111")) is MainDashboard)
        assertTrue(login("9111111111", "pass42") is MainDashboard)
    }

    @Test
    fun refusalsAreShownAndEndTheSpinner() {
        val register = register("9876543210")
        // The default test account's phone is already taken.
        waitSnackbar(register, "Phone number already registered")
        // With stub.smsDown set, sending the code fails; the app reports this and also ends the
        // spinner.
        stub.smsDown = true
        type(register, R.id.userPhone, "9111111111")
        click(register, R.id.btn_register)
        waitSnackbar(register, "OTP could not be sent")
        assertEquals(View.GONE, register.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun codeTypedByHandOnTheOtpScreen() {
        // Setting stub.verifyOtp makes registration stop at OTP_Activity instead of going straight
        // to the dashboard.
        stub.verifyOtp = "1"
        val otp = next(register("9111111111")) as OTP_Activity
        click(otp, R.id.btn_verify)
        assertEquals("Enter OTP", error(otp, R.id.otpcode))
        type(otp, R.id.otpcode, "wrong")
        click(otp, R.id.btn_verify)
        waitSnackbar(otp, "Wrong OTP")
        // stub.otp returns the code stub issued for this phone, so the third try matches.
        type(otp, R.id.otpcode, stub.otp("9111111111"))
        click(otp, R.id.btn_verify)
        assertTrue(next(otp) is MainDashboard)
    }
}
