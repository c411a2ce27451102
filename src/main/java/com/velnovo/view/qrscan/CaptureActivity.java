package com.velnovo.view.qrscan;
import com.velnovo.xbase.BaseActivity;
// PLACEHOLDER
public class CaptureActivity extends BaseActivity {
}
