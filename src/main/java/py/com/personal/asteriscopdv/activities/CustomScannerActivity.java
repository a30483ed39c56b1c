package py.com.personal.asteriscopdv.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CustomScannerActivity extends CaptureActivity {
}
