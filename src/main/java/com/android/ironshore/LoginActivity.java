/*
 * Signs the user in against the API. On success it saves the token, the user name and the
 * encrypted password to SharedPref, opens MainActivity and finishes, so Back does not return here.
 * onCreate refills the fields from those saved values, so the stored password must come from
 * SecurityUtil.encryptString to be read back. The other buttons open WebActivity with the page
 * address in its "url" extra.
 */
package com.android.ironshore;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ironshore.POJOs.NetworkPOJOs.UserLogin;
import com.android.ironshore.databinding.ActivityLoginBinding;
import com.android.ironshore.network.ApiCallback;
import com.android.ironshore.network.ApiClient;
import com.android.ironshore.util.SecurityUtil;
import com.android.ironshore.util.SharedPref;
import com.android.ironshore.util.StringConstants;

import org.json.JSONObject;

/**
 * The launcher screen: logs the user in and opens MainActivity, and links to the enroll,
 * forgot-password and privacy-policy pages.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate; login() reads the typed credentials through it.
     */
    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.edittextUsername.setText(SharedPref.read(SharedPref.USERNAME, ""));
        // A null result, as for text that decryptString cannot open, leaves the password field
        // empty.
        String password = SecurityUtil.decryptString(SharedPref.read(SharedPref.PASSWORD, null));
        if (password != null) {
            binding.edittextPassword.setText(password);
        }

        binding.loginButton.setOnClickListener(v -> login());
        binding.enrollButton.setOnClickListener(
                v -> openWebPage(StringConstants.BASE_API + StringConstants.REGISTER_URL));
        binding.forgotButton.setOnClickListener(
                v -> openWebPage(StringConstants.BASE_API + StringConstants.FORGOT_PASSWORD_URL));
        binding.privacyPolicyButton.setOnClickListener(
                v -> openWebPage(StringConstants.PRIVACY_POLICY_URL));
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity loads the page named under this "url" key.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void login() {
        // Read before the call, so the values saved on success are the ones that were sent, even
        // if the fields change while the call runs.
        final String userName = binding.edittextUsername.getText().toString();
        final String password = binding.edittextPassword.getText().toString();
        ApiClient.create().loginUser(new UserLogin(userName, password)).enqueue(new ApiCallback() {
            @Override
            protected void onSuccess(JSONObject answer) throws Exception {
                // If "token" is missing, getString throws before anything is written. ApiCallback
                // then treats the answer as failed, so nothing is saved and MainActivity is not
                // started.
                SharedPref.write(SharedPref.TOKEN, answer.getString("token"));
                SharedPref.write(SharedPref.USERNAME, userName);
                SharedPref.write(SharedPref.PASSWORD, SecurityUtil.encryptString(password));
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            protected void onFailed() {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
