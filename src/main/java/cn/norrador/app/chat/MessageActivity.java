package cn.norrador.app.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.norrador.app.R;
import cn.norrador.app.chat.message.ChatMessageFragment;

/**
 * A conversation: the peer's nickname over ChatMessageFragment, which gets this screen's extras
 * (account, type, anchor, customization) as its arguments.
 */
public class MessageActivity extends AppCompatActivity {
    private ChatMessageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        String nickname = getIntent().getStringExtra("nickname");
        setTitle(nickname);
        ((TextView) findViewById(R.id.message_activity_title)).setText(nickname);
        fragment = new ChatMessageFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.message_fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Results of the input panel's actions (started from this screen) go to the chat. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
