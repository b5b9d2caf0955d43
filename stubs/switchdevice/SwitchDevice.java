package switchdevice;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanvotro.switchiot4ch.devicePacketData;

/**
 * Stand-in for the Wi-Fi relay switch (a device is not rebuilt here). Started with the phone id
 * and the token it was paired with, it publishes its packet at id/token/sub and its sign of life
 * (epoch seconds) at id/token/alasepo, then answers every change under sub by writing alasepo
 * again, as the device does. stop() makes it fall silent.
 */
public class SwitchDevice {
    private final DatabaseReference node;
    private ValueEventListener answer;

    public SwitchDevice(String phoneId, String token) {
        node = FirebaseDatabase.getInstance().getReference().child(phoneId).child(token);
    }

    public void start() {
        node.child("sub").setValue(new devicePacketData(), null);
        node.child("alasepo").setValue(System.currentTimeMillis() / 1000, null);
        answer = node.child("sub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node.child("alasepo").setValue(System.currentTimeMillis() / 1000, null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void stop() {
        node.child("sub").removeEventListener(answer);
    }
}
