/*
 * Shows the main layout and starts a LoginThread that is given this activity; the LoginHandler is
 * created during field initialization, so it already exists when the thread starts.
 */
package yl.jhys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import unnamed.LoginHandler;
import unnamed.LoginThread;

/**
 *@Description 开启这个Activity并启动登陆线程
 */
public class MainActivity extends Activity {
	
	public String startKey="010";
	public String endKey="105";
	
	public Handler handler = new LoginHandler(this);  //新建一个Handler
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        new LoginThread(this).start();
        
    }
    
    
}
