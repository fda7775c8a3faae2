/*
 * Lets the user write feedback and hand it to an email app as a new message. Back closes the
 * screen, and submit builds a send intent with the recipient, subject and text, then offers a
 * chooser.
 */
package com.sylalix.leftover;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class FeedbackActivity extends AppCompatActivity {

    Button bt_back, bt_submit;
    String our_addr = "support@mail.example";
    EditText et_mail,et_feedback;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        bt_back = (Button)findViewById(R.id.bt_back);
        bt_submit = (Button)findViewById(R.id.bt_submit);
        et_mail = (EditText)findViewById(R.id.et_mail);
        et_feedback = (EditText)findViewById(R.id.et_feedback);


        bt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The body is the feedback text, then a line "email: " followed by whatever
                // address the user typed, which may be empty.
                String final_feedback = et_feedback.getText().toString() +"\nemail: "+et_mail.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{our_addr});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[Leftover] User Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, final_feedback);

                // The mailto: selector limits the matching apps to email clients, while the
                // ACTION_SEND intent still carries the recipient, subject and body extras.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));

                intent.setSelector(selectorIntent);

                startActivity(Intent.createChooser(intent, "Chooser Title"));
            }
        });

    }

}
