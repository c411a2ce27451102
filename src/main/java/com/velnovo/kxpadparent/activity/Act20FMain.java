package com.velnovo.kxpadparent.activity;
import com.velnovo.xbase.BaseFragmentActivity;
// PLACEHOLDER
public class Act20FMain extends BaseFragmentActivity {
}
