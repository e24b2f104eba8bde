/*
 * Runs a booking screen for in-person courses. It loads the course list from the server and lets
 * the user pick a course and one of its dates, optional shared or private accommodation, meals and
 * a company code, while keeping a running payable total in txtTotalPayable. Every input listener
 * rewrites that total from the shared fields courseTotal, shareTotal, privateTotal and mealTotal
 * plus the company discount state. Submitting validates the form and starts the card payment. Only
 * after onPaymentSuccess does it post the booking, then post the payment record for the returned
 * order_id, and close the screen on success.
 */
package com.tormevex.oscedisability.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.vivawalletsample.OnPaymentCompletedListener;
import com.example.vivawalletsample.VivaWalletPayment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormevex.oscedisability.Helper.JSONHelper;
import com.tormevex.oscedisability.Helper.OnAsyncLoader;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.custom.BaseActivity;
import com.tormevex.oscedisability.webservice.RetrofitClientInstance;
import com.tormevex.oscedisability.webservice.responsepojo.InPersonMain;
import com.tormevex.oscedisability.webservice.responsepojo.PersonCourseModel;
import com.tormevex.oscedisability.webservice.responsepojo.inPersonCourse;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPaymentCompletedListener so the payment flow started in checkValidation can call
 * back onPaymentSuccess, which is where the booking is actually submitted.
 */
public class PersonCoursesActivity extends BaseActivity implements OnPaymentCompletedListener {

    private EditText edtFirstName, edtLastName, edtPhoneNumber, edtEmail;
    private TextView txtCalendar, txtStep1, txtStep2, txtCalendarDate1, txtCalendarDate2, txtLocation, txtApply, txtTotalPayable, txtCourseFee, txtSubmit, address;
    private RadioGroup rdbtngrpUpcoming, rdbtngrpExam, rdbtngrpShared, rdbtngrpPrivate, rdbtngrpMeal;
    private RadioButton rdbtnupcomingYes, rdbtnupcomingNo, rdbtnexamYes, rdbtnexamNo, rdbtnSharedYes, rdbtnSharedNo, rdbtnPrivateYes, rdbtnPrivateNo, rdbtnMealYes, rdbtnMealNo;
    /**
     * The terms checkbox, which must be ticked before payment can start.
     */
    private CheckBox checkbox;
    /**
     * spinner lists courses and spinnerDate lists the dates of the chosen course; both use a
     * placeholder first row.
     */
    private Spinner spinner, spinnerDate;
    ImageView imgBack;
    /**
     * Count fields are typed by the user and the matching total fields are written by the count
     * watchers; the total text is later sent as is in SubmitCourseAPI.
     */
    private EditText edtSharedCount, edtSharedTotal;
    private EditText edtPrivateCount, edtPrivateTotal;
    private EditText edtMealCount, edtMealTotal, edtCode;
    /**
     * Shared by every network call: each OnAsyncLoader shows it in onStart and dismisses it in
     * onStop, and it is also handed to the payment flow.
     */
    ProgressDialog dialog;
    /**
     * UpcomingExam and Exam stay empty until their radio groups fire, which checkValidation treats
     * as unanswered; Shared, Private and Meal become "1" or "0". Course starts as the literal
     * "Select Courses" and becomes "0" for the placeholder row or a course id. Date starts as
     * "Select Dates", the same text as the date spinner's placeholder row.
     */
    private String UpcomingExam = "", Exam = "", Shared = "", Private = "", Meal = "", Course = "Select Courses", Company_type = "", Date = "Select Dates";
    /**
     * Shared by all three date fields, so each picker opens on the last date chosen in any of
     * them.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Courses parsed from the server; row i of the course spinner maps to bookList.get(i - 1)
     * because row 0 is the placeholder.
     */
    ArrayList<InPersonMain> bookList = new ArrayList<>();
    /**
     * categories feeds the course spinner. dateList and priceList are parallel, so row i of the
     * date spinner has its price at priceList.get(i), and both start with a placeholder row priced
     * "0.0".
     */
    List<String> categories = new ArrayList<>(), dateList = new ArrayList<>(), priceList = new ArrayList<>();
    /**
     * Running parts of the payable total, in pounds. discountPrice changes meaning with the
     * company type: for type "1" it holds the payable total after the flat deduction, and for type
     * "0" it holds the amount deducted.
     */
    double shareTotal = 0.0, privateTotal = 0.0, mealTotal = 0.0, courseTotal = 0.0,Company_price = 0.0, discountPrice = 0.0;
    PersonCourseModel model = new PersonCourseModel();
    /**
     * Set only after the server accepts a company code; from then on every recompute applies
     * Company_price according to Company_type.
     */
    boolean isCompanycode = false;
    /**
     * Filled from the booking response and sent by CoursePaymentAPI.
     */
    String order_id = "";
    /**
     * Replaced by setData each time a course is chosen.
     */
    ArrayAdapter<String> dateAdapter;
    /**
     * Row of the selected course, kept so the date listener can index bookList with CoursePos - 1;
     * 0 means the placeholder row.
     */
    int CoursePos = 0;
    /**
     * Tells the shared date listener which text view to write: "0" the exam date, "1" and "2" the
     * two refresher dates.
     */
    String datePickerField = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_courses);
        // Runs after setContentView because it looks up every view by id and fires the course
        // request.
        Initialization();
    }

    /**
     * Binds views, starts the course request and attaches all listeners. The listeners share the
     * total fields, so each one recomputes the whole payable text from scratch rather than
     * adjusting it.
     */
    public void Initialization() {

        // Not cancelable, so the user waits out each request.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage("Please Wait");
        imgBack = findViewById(R.id.imgBack);
        txtApply = findViewById(R.id.txtApply);
        txtTotalPayable = findViewById(R.id.txtTotalPayable);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtCalendar = findViewById(R.id.txtCalendar);
        txtCourseFee = findViewById(R.id.txtCourseFee);
        txtStep1 = findViewById(R.id.txtStep1);
        txtStep2 = findViewById(R.id.txtStep2);
        txtCalendarDate1 = findViewById(R.id.txtCalendarDate1);
        txtCalendarDate2 = findViewById(R.id.txtCalendarDate2);
        txtLocation = findViewById(R.id.txtLocation);
        address = findViewById(R.id.address);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        edtEmail = findViewById(R.id.edtEmail);
        edtSharedCount = findViewById(R.id.edtSharedCount);
        edtSharedTotal = findViewById(R.id.edtSharedTotal);
        edtPrivateCount = findViewById(R.id.edtPrivateCount);
        edtPrivateTotal = findViewById(R.id.edtPrivateTotal);
        edtMealCount = findViewById(R.id.edtMealCount);
        edtMealTotal = findViewById(R.id.edtMealTotal);
        edtCode = findViewById(R.id.edtCode);
        spinner = findViewById(R.id.spinner);
        spinnerDate = findViewById(R.id.spinnerDate);
        checkbox = findViewById(R.id.checkbox);
        rdbtngrpUpcoming = findViewById(R.id.rdbtngrpUpcoming);
        rdbtngrpExam = findViewById(R.id.rdbtngrpExam);
        rdbtngrpShared = findViewById(R.id.rdbtngrpShared);
        rdbtngrpPrivate = findViewById(R.id.rdbtngrpPrivate);
        rdbtngrpMeal = findViewById(R.id.rdbtngrpMeal);
        rdbtnupcomingYes = findViewById(R.id.rdbtnupcomingYes);
        rdbtnupcomingNo = findViewById(R.id.rdbtnupcomingNo);
        rdbtnexamYes = findViewById(R.id.rdbtnexamYes);
        rdbtnexamNo = findViewById(R.id.rdbtnexamNo);
        rdbtnSharedYes = findViewById(R.id.rdbtnSharedYes);
        rdbtnSharedNo = findViewById(R.id.rdbtnSharedNo);
        rdbtnPrivateYes = findViewById(R.id.rdbtnPrivateYes);
        rdbtnPrivateNo = findViewById(R.id.rdbtnPrivateNo);
        rdbtnMealYes = findViewById(R.id.rdbtnMealYes);
        rdbtnMealNo = findViewById(R.id.rdbtnMealNo);
        // The course list comes only from this request; without a connection both spinners stay
        // empty.
        if (isOnline(this)){
            dialog.show();
            callCourseAPI();
        }
        else
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

        // Selecting a course rebuilds the date rows and resets the refresher fields; the fee
        // itself is taken later, when a date row is selected.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Row 0 is the placeholder, so Course becomes "0" there; otherwise it is the
                // course id at i - 1. Example: row 2 gives bookList.get(1).getId().
                Course = i == 0 ? "0" : bookList.get(i - 1).getId();
                Log.v("XX",""+Course);
                CoursePos = i;
                // Date rows are rebuilt for the new course, always starting with the placeholder,
                // so date row j + 1 corresponds to course date j.
                dateList.clear();
                priceList.clear();
                dateList.add("Select Dates");
                priceList.add("0.0");
                Log.v("XX",""+spinner.getSelectedItemPosition());
                // For the placeholder row, or before courses arrive, dateList is left holding only
                // the placeholder and no new adapter is installed; only the location is hidden.
                if (bookList.size() > 0 && spinner.getSelectedItemPosition() != 0) {
                    for (int j = 0; j < bookList.get(spinner.getSelectedItemPosition() - 1).getCourseDate().size(); j++) {
                        Log.v("XXX","for: "+bookList.get(spinner.getSelectedItemPosition()- 1).getCourseDate().size());
                        // Each row reads the course name followed by the start and end dates in
                        // parentheses; its price goes to the same index in priceList.
                        dateList.add(bookList.get(spinner.getSelectedItemPosition() - 1).getCourseDate().get(j).getCourseName()+"("+ bookList.get(spinner.getSelectedItemPosition() -1).getCourseDate().get(j).getStartDate() + " - " + bookList.get(spinner.getSelectedItemPosition() - 1).getCourseDate().get(j).getEndDate()+")");
                        priceList.add(""+bookList.get(spinner.getSelectedItemPosition() -1).getCourseDate().get(j).getPrice());
                    }
                    // setData installs a fresh adapter, after which the date spinner reports its
                    // first row again.
                    setData();
                    // Cleared here; the date listener sets it again to the selected row text,
                    // which is the placeholder text until the user picks a date.
                    Date = "";
                    // Refresher fields start hidden and reset to the placeholder text, so dates
                    // chosen for a previous course are not kept.
                    txtStep1.setVisibility(View.GONE);
                    txtStep2.setVisibility(View.GONE);
                    txtCalendarDate1.setVisibility(View.GONE);
                    txtCalendarDate2.setVisibility(View.GONE);
                    txtCalendarDate1.setText("dd-MM-yyyy");
                    txtCalendarDate2.setText("dd-MM-yyyy");

                } else {
                    // No course chosen means no date, so no location is shown.
                    txtLocation.setVisibility(View.GONE);
                    txtLocation.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selecting a date sets the course fee, shows the location and decides whether refresher
        // dates are asked for, then recomputes the payable total.
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Date holds the full row text; checkValidation only compares it with the
                // placeholder.
                Date = String.valueOf(spinnerDate.getSelectedItem());
                // Price of the selected date row; the placeholder row gives 0.0, so picking it
                // drops the course fee out of the total.
                courseTotal = Double.parseDouble(priceList.get(i));
                Log.v("XX","position:"+i);
                Log.v("XX",""+courseTotal);
                // Date row n is course date n - 1 of the course at CoursePos - 1.
                if (bookList.size() > 0 && spinnerDate.getSelectedItemPosition() != 0) {
                    txtLocation.setVisibility(View.VISIBLE);
                    txtLocation.setText(bookList.get(CoursePos - 1).getCourseDate().get(spinnerDate.getSelectedItemPosition() - 1).getLocation());
                    // The refresher date fields appear when this date entry's getDay() differs
                    // from the course's getDay(); otherwise they are hidden and reset to their
                    // placeholder.
                    if (!bookList.get(CoursePos - 1).getCourseDate().get(spinnerDate.getSelectedItemPosition() - 1).getDay().equals(bookList.get(CoursePos - 1).getDay())) {
                        Log.v("XX","Same Days");
                        txtStep1.setVisibility(View.VISIBLE);
                        txtStep2.setVisibility(View.VISIBLE);
                        txtCalendarDate1.setVisibility(View.VISIBLE);
                        txtCalendarDate2.setVisibility(View.VISIBLE);
                    } else {
                        txtStep1.setVisibility(View.GONE);
                        txtStep2.setVisibility(View.GONE);
                        txtCalendarDate1.setVisibility(View.GONE);
                        txtCalendarDate2.setVisibility(View.GONE);
                        txtCalendarDate1.setText("dd-MM-yyyy");
                        txtCalendarDate2.setText("dd-MM-yyyy");
                    }
                } else {
                    txtLocation.setVisibility(View.GONE);
                    txtLocation.setText("");
                }

                // The fee line shows only the date price; the extras are added in the total below.
                txtCourseFee.setText("Fee \u00A3" + String.format(Locale.US, "%.2f", courseTotal ));
                // Same total rule as every other listener. Example with courseTotal 200 and no
                // extras: type "1" with Company_price 10 shows 190.00, and type "0" with
                // Company_price 10 computes discountPrice 20 and shows 180.00. Any other type
                // leaves the payable text unchanged.
                if(isCompanycode){
                    if(Company_type.equals("1")){
                        discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                    }
                    if(Company_type.equals("0")){
                        discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f",courseTotal + shareTotal + privateTotal + mealTotal - discountPrice ));
                    }
                }
                else
                    txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f",courseTotal + shareTotal + privateTotal + mealTotal));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tracks whether an exam is upcoming and shows the exam date field only in that case.
        rdbtngrpUpcoming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only Yes shows the exam date field; No also resets its text, so a date picked
                // before switching to No is dropped.
                if (i == R.id.rdbtnupcomingYes) {
                    UpcomingExam = "Yes";
                    txtCalendar.setVisibility(View.VISIBLE);
                } else {
                    UpcomingExam = "No";
                    txtCalendar.setText("dd-MM-yyyy");
                    txtCalendar.setVisibility(View.GONE);
                }
            }
        });
        rdbtngrpExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than Yes counts as No.
                if (i == R.id.rdbtnexamYes) {
                    Exam = "Yes";
                } else {
                    Exam = "No";
                }
            }
        });
        rdbtngrpShared.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Choosing Yes sets the count to 1, which also runs the count watcher. The total
                // text is set afterwards, so it reads 27.00 rather than the watcher's 27.
                if (i == R.id.rdbtnSharedYes) {
                    Shared = "1";
                    edtSharedCount.setText("1");
                    edtSharedTotal.setText("27.00");
                    // One unit at 27, until the count field is edited.
                    shareTotal = 27.00;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    // Clearing the count runs the watcher's empty branch; this block then zeroes
                    // shareTotal again and recomputes the total as well.
                    Shared = "0";
                    edtSharedCount.setText("");
                    edtSharedTotal.setText("0.00");
                    shareTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }
        });
        rdbtngrpPrivate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Same pattern as shared accommodation: count 1 and total 44, then a recompute.
                // The explicit total text is written after the count watcher has run.
                if (i == R.id.rdbtnPrivateYes) {
                    Private = "1";
                    edtPrivateCount.setText("1");
                    edtPrivateTotal.setText("44");
                    privateTotal = 44.00;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    // Clearing the count zeroes privateTotal through the watcher, and the block
                    // repeats that before recomputing.
                    Private = "0";
                    edtPrivateCount.setText("");
                    edtPrivateTotal.setText("0.00");
                    privateTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }

        });
        rdbtngrpMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Count 1 at 4.95; the watcher writes the same 4.95, so the two setText calls
                // agree.
                if (i == R.id.rdbtnMealYes) {
                    Meal = "1";
                    edtMealCount.setText("1");
                    edtMealTotal.setText("4.95");
                    mealTotal = 4.95;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    // Clearing the count fires the meal watcher's empty branches before this block
                    // zeroes mealTotal and recomputes.
                    Meal = "0";
                    edtMealCount.setText("");
                    edtMealTotal.setText("0.00");
                    mealTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }
        });

        // Rewrites the shared total and the payable text whenever the count changes, including
        // changes made by the radio listener's setText calls.
        edtSharedCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-empty count is parsed as an int and multiplied by 27, and the total field
                // shows it truncated to an int. Example: count 3 gives 81, which is added to the
                // payable total.
                if (edtSharedCount.getText().toString().trim().length() != 0) {
                    double total = 27 * Integer.parseInt(edtSharedCount.getText().toString().trim());
                    edtSharedTotal.setText("" + (int) (total));
                    shareTotal = total;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    // For an empty count, only the stored values are zeroed here; the payable text
                    // is refreshed in afterTextChanged.
                    shareTotal = 0.0;
                    edtSharedTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the payable text once the field is empty, which onTextChanged does
                // not do.
                if (edtSharedCount.getText().toString().trim().length() == 0) {
                    shareTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }
        });

        // Same flow as the shared count watcher, at 44 per unit.
        edtPrivateCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (edtPrivateCount.getText().toString().trim().length() != 0) {
                    // Example: count 2 gives 88, shown as "88".
                    double total = 44 * Integer.parseInt(edtPrivateCount.getText().toString().trim());
                    edtPrivateTotal.setText("" + (int) (total));
                    privateTotal = total;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    // Payable text for the empty case is refreshed in afterTextChanged below.
                    privateTotal = 0.0;
                    edtPrivateTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtPrivateCount.getText().toString().trim().length() == 0) {
                    privateTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }
        });
        // Same flow as the shared count watcher, at 4.95 per unit and with two decimals kept.
        edtMealCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (edtMealCount.getText().toString().trim().length() != 0) {
                    // Meal totals keep two decimals. Example: count 3 gives 14.85.
                    double total = 4.95 * Integer.parseInt(edtMealCount.getText().toString().trim());
                    edtMealTotal.setText(String.format(Locale.US, "%.2f", total));
                    mealTotal = total;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", discountPrice));
                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                } else {
                    mealTotal = 0.0;
                    edtMealTotal.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edtMealCount.getText().toString().trim().length() == 0) {
                    mealTotal = 0.0;
                    if (isCompanycode) {
                        if (Company_type.equals("1")) {
                            discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                            // Shows the same value it has just stored in discountPrice.
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - Company_price));

                        }
                        if (Company_type.equals("0")) {
                            discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                            txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                        }
                    } else
                        txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f", courseTotal + shareTotal + privateTotal + mealTotal));
                }
            }
        });


        // One listener serves all three date fields; datePickerField, set by the click that opened
        // the dialog, decides where the date goes.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Stored in the shared calendar, so the next dialog opens on this date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                view.setMinDate(System.currentTimeMillis() - 1000L);

                updateLabel();
            }

        };

        txtCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showing the dialog so updateLabel writes into txtCalendar.
                datePickerField = "0";
                new DatePickerDialog(PersonCoursesActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        txtCalendarDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the picked date to the first refresher field.
                datePickerField = "1";
                new DatePickerDialog(PersonCoursesActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        txtCalendarDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the picked date to the second refresher field.
                datePickerField = "2";
                new DatePickerDialog(PersonCoursesActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only validates and starts payment; the booking is posted later from
                // onPaymentSuccess.
                checkValidation();
            }
        });
        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a code and that the course listener has run at least once; Course keeps
                // its initial "Select Courses" text only until then. An empty code is ignored
                // without a message.
                if (edtCode.getText().toString().trim().length() != 0 && !Course.equals("Select Courses") ) {
                    if (isOnline(PersonCoursesActivity.this))
                        callCompanycodeAPI();
                    else
                        Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds the current dateList to the date spinner; it is called right after dateList is
     * refilled for a new course.
     */
    public void setData() {

        dateAdapter = new ArrayAdapter<String>(PersonCoursesActivity.this, android.R.layout.simple_spinner_item, dateList);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dateAdapter);
    }

    /**
     * Formats the shared calendar as dd-MM-yyyy, the same text the placeholders use, and writes it
     * to the field named by datePickerField; an empty or unknown value writes nothing.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        if (!datePickerField.isEmpty()) {
            if (datePickerField.equals("0"))
                txtCalendar.setText(sdf.format(myCalendar.getTime()));
            else if (datePickerField.equals("1"))
                txtCalendarDate1.setText(sdf.format(myCalendar.getTime()));
            else if (datePickerField.equals("2"))
                txtCalendarDate2.setText(sdf.format(myCalendar.getTime()));
        }

    }

    /**
     * Checks the form in a fixed order and shows only the first failing message; the last name is
     * not checked. When all checks pass and the device is online it starts payment; the booking
     * itself is posted only from onPaymentSuccess.
     */
    public void checkValidation() {
        if (edtFirstName.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonCoursesActivity.this, "Please Enter First Name",
                    Toast.LENGTH_SHORT).show();
        } else if (edtPhoneNumber.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonCoursesActivity.this, "Please Enter Phone Number",
                    Toast.LENGTH_SHORT).show();
        } else if (edtEmail.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonCoursesActivity.this, "Please Enter Email Address",
                    Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(edtEmail.getText().toString().trim())) {
            Toast.makeText(PersonCoursesActivity.this, "Please Enter Proper Email Address",
                    Toast.LENGTH_SHORT).show();
        } else if (Course.trim().equals("0")) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Course",
                    Toast.LENGTH_SHORT).show();
        } else if (Date.trim().equals("Select Dates")) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Dates",
                    Toast.LENGTH_SHORT).show();
        }
        else if (CoursePos != 0 && bookList.get(CoursePos - 1).getDay().equals("5") && txtCalendarDate1.getVisibility() == View.VISIBLE && txtCalendarDate1.getText().toString().trim().equals("dd-MM-yyyy") && txtCalendarDate2.getText().toString().trim().equals("dd-MM-yyyy")) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Refresher Date1",
                    Toast.LENGTH_SHORT).show();
        }
        else if (CoursePos != 0 && bookList.get(CoursePos - 1).getDay().equals("5") && txtCalendarDate2.getVisibility() == View.VISIBLE && txtCalendarDate2.getText().toString().trim().equals("dd-MM-yyyy")) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Refresher Date2",
                    Toast.LENGTH_SHORT).show();
        }
        else if (UpcomingExam.trim().length() == 0) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Upcoming Exam",
                    Toast.LENGTH_SHORT).show();
        } else if (UpcomingExam.trim().equals("Yes") && txtCalendar.getText().toString().trim().equals("dd-MM-yyyy")) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select Date for Upcoming Exam",
                    Toast.LENGTH_SHORT).show();
        } else if (Exam.trim().length() == 0) {
            Toast.makeText(PersonCoursesActivity.this, "Please Select NMC OSCE Exam",
                    Toast.LENGTH_SHORT).show();
        } else if (!checkbox.isChecked()) {
            Toast.makeText(PersonCoursesActivity.this, "Please Check Terms of Use",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (isOnline(PersonCoursesActivity.this)) {
                // Product names passed to the payment flow along with the amount, the stored Email
                // preference and the progress dialog; this activity receives the result as the
                // listener. Example: text "Total Payable £180.00" gives 18000.
                ArrayList<String> productlist = new ArrayList<>();
                productlist.add("Android");
                productlist.add("OSCE_learning Disabilities");
                productlist.add("Book in Person Course");
                // amount is passed in pence; the text after the 15-character "Total Payable \u00A3" prefix is the total
                VivaWalletPayment.initPaymentFlow(this.getSupportFragmentManager(), Double.parseDouble(txtTotalPayable.getText().toString().substring(15)) * 100, Prefs.getString("Email", ""), productlist, dialog, this);
            } else
                Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

        }
    }


    //API calls
    void callCourseAPI() {
        // Posts the stored UserId to get_in_person_courses_live; the loader's onStart and onStop
        // show and hide the progress dialog.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("user_id", Prefs.getString("UserId", ""));
        JSONHelper post = new JSONHelper(PersonCoursesActivity.this, RetrofitClientInstance.BASE_URL + "get_in_person_courses_live", postDataParams,
                new OnAsyncLoader() {
                    @Override
                    public void onResult(String jsondata) throws JSONException {
                        try {
                            Log.i("XXX", "onResult: " + jsondata);
                            JSONObject object = new JSONObject(jsondata);

                            // The centre address is read even when status is false.
                            if (object.has("center_location")) {
                                model.setAddress(object.getString("center_location"));
                                address.setText(model.getAddress());
                            }
                            // Courses are taken only when status is true; Gson maps the result
                            // array to InPersonMain objects.
                            if (object.has("result") && object.has("status") && object.getBoolean("status")) {
                                if (object.has("result")) {
                                    bookList = new Gson().fromJson(object.getJSONArray("result").toString(), new TypeToken<List<InPersonMain>>() {
                                    }.getType());
                                    // Placeholder row first, so course row i is bookList.get(i -
                                    // 1). callCourseAPI runs once, from Initialization, so
                                    // categories gets a single placeholder.
                                    categories.add("Select Courses");
                                    if (bookList.size() > 0)
                                        for (int i = 0; i < bookList.size(); i++) {
                                            categories.add(bookList.get(i).getName());
                                        }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure falls through to the adapter setup below with
                            // whatever categories holds.
                            e.printStackTrace();
                        }
                        // The adapter is set even after a failed response, leaving only the
                        // placeholder or nothing.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PersonCoursesActivity.this, android.R.layout.simple_spinner_item, categories);
                        // Drop down layout style
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        spinner.setAdapter(dataAdapter);
                        // One row or fewer means no course came back; OK closes the screen.
                        if (categories.size() <= 1)
                            new AlertDialog.Builder(PersonCoursesActivity.this)
                                    .setMessage("No Courses available")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                    }

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onStop() {
                        dialog.dismiss();
                    }
                });

    }
    void callCompanycodeAPI() {
        // Sends the trimmed code; the discount fields change only on a true status.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("company_code", "" + edtCode.getText().toString().trim());
        JSONHelper post = new JSONHelper(PersonCoursesActivity.this, RetrofitClientInstance.BASE_URL + "get_company_code", postDataParams,
                new OnAsyncLoader() {
                    @Override
                    public void onResult(String jsondata) throws JSONException {
                        try {
                            Log.i("XXX", "onResult: " + jsondata);
                            JSONObject object = new JSONObject(jsondata);

                            if (object.has("status") && object.getBoolean("status")) {
                                // Locks the code field and Apply, so one code is applied per
                                // screen.
                                edtCode.setEnabled(false);
                                txtApply.setText("Applied");
                                txtApply.setClickable(false);
                                isCompanycode = true;
                                // company_price is read as a number and company_type chooses the
                                // rule: "1" subtracts it, "0" treats it as a percentage.
                                Company_price = Double.parseDouble (object.get("company_price").toString());
                                Company_type = object.get("company_type").toString();
                                Log.v("XXX", "cp " + Company_price);
                                if (Company_type.equals("1")) {
                                    // Recomputes at once so the payable text reflects the code;
                                    // later listener calls repeat the same rule. Example: subtotal
                                    // 150 with type "0" and price 20 gives discountPrice 30 and
                                    // shows 120.00.
                                    discountPrice = courseTotal + shareTotal + privateTotal + mealTotal - Company_price;
                                    txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f",courseTotal + shareTotal + privateTotal + mealTotal - Company_price ));
                                    Log.v("XXX", "dp " + discountPrice);
                                }
                                if (Company_type.equals("0")) {
                                    discountPrice = (courseTotal + shareTotal + privateTotal + mealTotal) * Company_price / 100;
                                    txtTotalPayable.setText("Total Payable \u00A3" + String.format(Locale.US, "%.2f",courseTotal + shareTotal + privateTotal + mealTotal - discountPrice));
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse failure no discount state is changed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onStop() {
                        dialog.dismiss();
                    }
                });

    }
    void SubmitCourseAPI() {
        // Runs only after payment succeeds. Every optional field is still sent, as an empty string
        // when it does not apply, so the request always carries the same keys.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("user_id", "" + Prefs.getString("UserId", ""));
        postDataParams.put("in_person_courses_id", Course);
        postDataParams.put("first_name", "" + edtFirstName.getText().toString().trim());
        postDataParams.put("last_name", "" + edtLastName.getText().toString().trim());
        postDataParams.put("phone", "" + edtPhoneNumber.getText().toString().trim());
        postDataParams.put("email", "" + edtEmail.getText().toString().trim());
        postDataParams.put("upcoming_exam", "" + UpcomingExam);
        // exam_date is sent only for Yes.
        if (UpcomingExam.equals("Yes"))
            postDataParams.put("exam_date", "" + txtCalendar.getText().toString().trim());
        else
            postDataParams.put("exam_date", "");
        postDataParams.put("exam_before", "" + Exam);
        postDataParams.put("accomodation", "" + Shared);
        if (Shared.equals("1")) {
            // Quantity and total are the field texts as shown, e.g. "2" and "54".
            postDataParams.put("accomodation_qty", "" + edtSharedCount.getText().toString().trim());
            postDataParams.put("total_accomodation", "" + edtSharedTotal.getText().toString().trim());
        } else {
            postDataParams.put("accomodation_qty", "");
            postDataParams.put("total_accomodation", "");
        }
        postDataParams.put("private_accomodation", "" + Private);
        if (Private.equals("1")) {
            postDataParams.put("private_accomodation_qty", "" + edtPrivateCount.getText().toString().trim());
            postDataParams.put("total_private_accomodation", "" + edtPrivateTotal.getText().toString().trim());
        } else {
            postDataParams.put("private_accomodation_qty", "");
            postDataParams.put("total_private_accomodation", "");
        }
        postDataParams.put("meals", "" + Meal);
        if (Meal.equals("1")) {
            postDataParams.put("meals_qty", "" + edtMealCount.getText().toString().trim());
            postDataParams.put("total_meals", "" + edtMealTotal.getText().toString().trim());
        } else {
            postDataParams.put("meals_qty", "");
            postDataParams.put("total_meals", "");
        }
        // price is the date's fee alone, e.g. "200.0"; extras and the discount are reflected in
        // final_total.
        postDataParams.put("price", "" + courseTotal);
        // Company fields are sent whenever the code field has text; Company_price and Company_type
        // hold what the last accepted code set, or 0.0 and empty.
        if (edtCode.getText().toString().trim().length() != 0) {
            postDataParams.put("company_code", "" + edtCode.getText().toString().trim());
            postDataParams.put("company_price", "" + Company_price);
            postDataParams.put("company_type", "" + Company_type);
        } else {
            postDataParams.put("company_code", "");
            postDataParams.put("company_price", "");
            postDataParams.put("company_type", "");
        }
        // final_total is the number after the label prefix, e.g. "180.00".
        postDataParams.put("final_total", "" + txtTotalPayable.getText().toString().substring(15));
        // Refresher dates are sent only while the step fields are visible, which the date listener
        // controls.
        if(txtStep2.getVisibility() == View.VISIBLE) {
            postDataParams.put("refresher_date_one", "" + txtCalendarDate1.getText().toString().trim());
            postDataParams.put("refresher_date_two", "" + txtCalendarDate2.getText().toString().trim());
        }
        else
        {
            postDataParams.put("refresher_date_one", "");
            postDataParams.put("refresher_date_two", "");
        }

        JSONHelper post = new JSONHelper(PersonCoursesActivity.this, RetrofitClientInstance.BASE_URL + "submit_in_person_course", postDataParams,
                new OnAsyncLoader() {
                    @Override
                    public void onResult(String jsondata) throws JSONException {
                        try {
                            JSONObject object = new JSONObject(jsondata);

                            // The returned order_id is needed by CoursePaymentAPI, which runs
                            // next; a false status shows the server message or a fallback and ends
                            // the chain.
                            if (object.has("status") && object.getBoolean("status")) {
                                Log.v("XX", "order_id: " +object.getString("order_id"));
                                order_id = "" + object.getString("order_id");
                                if (isOnline(PersonCoursesActivity.this))
                                    CoursePaymentAPI();
                                else
                                    Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(PersonCoursesActivity.this, object.optString("message", "Booking could not be saved"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // A malformed response also ends the chain, so no payment record is
                            // posted.
                            e.printStackTrace();
                            Toast.makeText(PersonCoursesActivity.this, "Booking could not be saved", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onStop() {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Last step of the chain: records the payment against order_id for the stored user.
     */
    void CoursePaymentAPI() {
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("user_id", "" + Prefs.getString("UserId", ""));
        postDataParams.put("order_id", order_id);

        JSONHelper post = new JSONHelper(PersonCoursesActivity.this, RetrofitClientInstance.BASE_URL + "in_person_course_payment", postDataParams,
                new OnAsyncLoader() {
                    @Override
                    public void onResult(String jsondata) throws JSONException {
                        try {
                            JSONObject object = new JSONObject(jsondata);

                            // On success the server message is shown and the screen closes; on
                            // failure it stays open.
                            if (object.has("status") && object.getBoolean("status")) {
                                Toast.makeText(PersonCoursesActivity.this, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                Toast.makeText(PersonCoursesActivity.this, object.optString("message", "Payment could not be recorded"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PersonCoursesActivity.this, "Payment could not be recorded", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onStop() {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onPaymentSuccess() {
        // Called by the payment flow; starts the booking post, which in turn triggers the payment
        // record.
        Log.e("payment success", "success");
        if (isOnline(PersonCoursesActivity.this))
            SubmitCourseAPI();
        else
            Toast.makeText(PersonCoursesActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

    }


    /**
     * Returns true only when the whole string matches; partial matches fail.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // Case-insensitive, though the character classes already cover both cases.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
