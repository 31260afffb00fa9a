/*
 * Shows a support screen with a scrolling list of question and answer entries and two buttons, one
 * to call and one to chat. onCreateView inflates the layout, fills the shared faqItems list, hands
 * it to an ExpandableTextAdapter and attaches a reversed vertical layout manager. The fragment
 * itself listens to both buttons, and onClick turns a press into a named action sent through
 * ActionBroadcaster with the current tab and this fragment's navigateListener. The views and the
 * adapter are only set once onCreateView has run.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.user.R;

import java.util.ArrayList;

import base.ActionBroadcaster;
import base.BaseFragment;

/**
 * Acts as the click listener for its own buttons, so onClick must tell them apart by view id.
 */
public class ProfileSupportFragment extends BaseFragment implements View.OnClickListener {

    public static final int START_INDEX = 0;
    /**
     * Set in onCreateView from the inflated layout, so it is null before the first view is made.
     */
    public RecyclerView recyclerView;
    public ExpandableTextAdapter adapter;
    public LinearLayout callButton,chatButton;
    /**
     * Belongs to the fragment instance rather than to its view, so its contents outlive a
     * destroyed view and must be cleared before refilling.
     */
    public ArrayList<FaqItem> faqItems=new ArrayList<>();
    @Override
    public void onClick(View view) {
        // Each branch checks one button id, so a click from any other view sends nothing.
        if (view.getId()==R.id.ProfileSupportFragment_callbutton){
            Bundle option = new Bundle();
            // The action name is the only thing that tells the receiver which button was pressed,
            // because the bundle goes out empty. The tab is read from the static
            // BaseFragment.currentTab at click time.
            ActionBroadcaster.send("profileSupportfragment.action.call", BaseFragment.currentTab, true, navigateListener, option);
        }
        if (view.getId()==R.id.ProfileSupportFragment_chatbutton){
            Bundle option = new Bundle();
            // Same call as the call button, differing only in the action name.
            ActionBroadcaster.send("profileSupportfragment.action.chat", BaseFragment.currentTab, true, navigateListener, option);
        }

    }

    /**
     * Adds nothing on show or hide, so the list is not rebuilt when the fragment becomes visible
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment system, while container still
        // supplies layout params for the root.
        View view=inflater.inflate(R.layout.fragment_profile_support, container, false);
        // These lookups assume the layout defines all three ids. A missing one gives null and
        // fails at the adapter or listener calls below.
        recyclerView=view.findViewById(R.id.ProfileSupportFragment_recyclerview);
        callButton=view.findViewById(R.id.ProfileSupportFragment_callbutton);
        chatButton=view.findViewById(R.id.ProfileSupportFragment_chatbutton);
        // Entries are added in display order from bottom to top, since the layout below is
        // reversed.
        // A view made again after its first one adds them again, so the old ones go first.
        faqItems.clear();
        // Each entry pairs a question title with its answer text. The adapter receives this same
        // list object, so later changes to faqItems reach it too.
        faqItems.add(new FaqItem("از کجا کد تخفیف دریافت کنم؟", "تخفیفات با توجه به کمپین‌های مختلف در اختیار مشتریان قرار می‌گیرد. هم‌چنین بسته‌های خدماتی جهت کاهش هزینه‌های سفارش‌های شما در سایت وجود دارد."));
        faqItems.add(new FaqItem("چرا کد تخفیف اعمال نمی‌شود؟", "در صورت اعمال کد تخفیف با توجه به پیغام نمایش داده شده توسط سیستم مشکل احتمالی از قبیل انقضای کد، اشتباه بودن کد، غیرقابل استفاده بودن کد برای این سفارش به شما گزارش می‌شود."));
        faqItems.add(new FaqItem("کد تخفیف را کجا وارد کنم؟", "بعد از تکمیل اطلاعات ، کد تخفیف خود را داخل باکس کد تخفیف وارد کرده و از گزینه اعمال کد استفاده کنید و با استفاده از روش پرداخت آنلاین سفارش خود را تکمیل کنید. حتما به توضیحات کد تخفیف دریافت شده و شرایط استفاده از آن توجه کنید."));
        faqItems.add(new FaqItem("پرداخت آنلاین؟", "برای پرداخت آنلاین در خریدهای اینترنتی احتیاج به کارت بانکی عضو سیستم شتاب و فعال بودن رمز اینترنتی (رمز دوم) این کارت دارید. بعد از ورود به حساب کاربری خود در تیزپیک و تکمیل درخواست خود، با انتخاب نحوه پرداخت آنلاین و درگاه بانکی مورد نظر خود می‌توانید پرداخت را با وارد کردن اطلاعات مورد نیاز درگاه بانکی انجام دهید."));
        faqItems.add(new FaqItem("تراکنش ناموفق چیست؟ و از چه طریق قابل پیگیری است؟", "درصورتی که فرایند پرداخت آنلاین شما دچار مشکل شود و وجه کسر شده از حساب بانکی شما به سایت پذیرنده (تیزپیک) منتقل نشود، یک تراکنش یا پرداخت ناموفق صورت گرفته است که این مبلغ کسر شده با بررسی توسط درگاه انتخاب شده به حساب شما برگشت می‌خورد. (این فرایند نهایتا ۷۲ ساعت کاری زمان می‌برد و درصورتی که بعد از گذشت این زمان، وجه به حساب شما برگشت داده نشد، می‌توانید با شماره تماسی که پشت کارت بانکی شما درج شده تماس بگیرید و این موضوع را بررسی کنید)"));
        faqItems.add(new FaqItem("چرا بعد از ورود به درگاه مبلغ تخفیف درنظر گرفته نشد؟", "درصورتی که بعد از اعمال و کسر شدن مبلغ تخفیف اقدام به تغییر سبد خرید نمایید و یا اینکه صفحه وب را بازیابی (refresh) نمایید، تخفیف اعمال شده هنگام ورود به درگاه بانکی برای شما لحاظ نمی‌شود."));
        faqItems.add(new FaqItem("تضمین تحویل مرسوله", "سفیران و مشتریان تیزپیک می‌توانند برای اطمینان بیشتر از جابجایی صحیح مرسوله از کالای مذکور عکسبرداری کنند.\n"
                +"کاربران تیزپیک قادر هستند با تهیه عکس از مرسوله‌ای که به سفیران تیزپیک تحویل می‌دهند، سندی قابل پیگیری در اختیار داشته باشند تا در صورت وقوع هرگونه خسارت احتمالی، امکان پیگیری دقیق‌تری داشته باشند.\n"));
        faqItems.add(new FaqItem("مرسوله را به سفیر تحویل دادم ولی هنوز به مقصد نرسیده", "اگر سفیر طی زمان مشخص شده در نرم افزار به مقصد شما نرسید و تماس تلفنی و چت داخل نرم افزار را هم پاسخگو نبود موضوع را به وسیله چت آنلاین به تیم پشتیبانی گزارش کنید تا درخواست شما مورد بررسی قرار گیرد."));
        faqItems.add(new FaqItem("برخورد نامناسب", "اگر سفیر در حین انجام درخواست، در مبدا یا مقصد برخورد نامناسب داشته است و یا بعد از اتمام درخواست برای شما مزاحمتی ایجاد کرده است، لطفا موضوع را با پشتیبانی از طریق چت آنلاین یا تماس تلفنی اطلاع دهید تا همکاران ما برای شما پیگیری کنند و با سفیر خاطی برخورد شودلازم به ذکر است، از شما کاربر گرامی خواهشمندیم در صورت بروز این چنین مشکلات با سفیر تیزپیک وارد مشاجره نشده و فقط موضوع را با همکاران ما در میان بگذارید تا بررسی و برخورد شود"));
        faqItems.add(new FaqItem("درخواست هزینه اضافه", "کاربر گرامی توجه داشته باشید که سفیران تیزپیک گاهای بابت دلایلی نظیر \"معطلی\" ، \"خدمات و خرید\"، \"کارگری\" و یا \"اشتباه بودن لوکیشن مبدا یا مقصد\" طلب هزینه اضافه می کنند.بابت هزینه معطلی می توانید از طریق نرم افزار در بخش \"جزئیات\" میزان معطلی را ثبت کرده تا برای شما هزینه محاسبه شود بابت خدمات و خرید سفیر مانند: پیاده روی که سفیران در مناطقی به دلیل ممنوع بودن ورود موتورسیکلت به محدوده و یا خرید اقلام مشتری از سوپر مارکت و غیره انجام می دهند بایستی علاوه بر هزینه سرویس هزینه خدمات محاسبه و پرداخت شودسفیران وانت و موتور تیزپیک، موظف به بارگیری یا تخلیه بار نیستند و اصطلاح کارگری در سیستم تیزپیک وجود ندارد ، اما در صورت انجام کارگری توسط سفیران هزینه مربوطه بصورت توافقی در ابتدا سرویس بین سفیر و مشتری محاسبه می شود و تیزپیک، مسئولیتی در این موضوع ندارد، در صورت اشتباه بودن لوکیشن مقصد با هماهنگی پشتیبانی لوکیشن را اصلاح کرده و در صورت افزایش قیمت هزینه به سفیر پرداخت شود؛ لازم به ذکر است در صورتی که درخواست هزینه اضافه غیر از موارد اعلامی بوده و یا در محاسبه هزینه اضافه های اعلامی به مشکل برخوردید ، از طریق چت آنلاین و یا تماس موضوع را به پشتیبانی اطلاع داده تا همکاران پیگیری، و یا در صورت نیاز با سفیر خاطی برخورد شود."));
        faqItems.add(new FaqItem("مشخصات سفیر با مشخصات داخل نرم افزار مشابه نمی باشد", "چنانچه متوجه مغایرت مشخصات سفیر تیزپیک، با شخصی که به مبدا آمده شدید , لطفا پس از لغو کردن درخواست ، موضوع را از طریق چت آنلاین یا تماس با پشتیبانی به اطلاع تیم پشتیبانی برسانید تا پیگیری شود. توجه داشته باشید در صورتی که مشخصات سفیر با مشخصات داخل نرم افزارمغایرت دارد، نباید مرسوله تحویل سفیر گردد، در حالتی که مرسوله تحویل سفیر شود مسئولیتی بر عهده تیزپیک در صورت بوجود آمدن اتفاقات احتمالی ندارد، زیرا مشتری موظف است مشخصات داخل نرم افزار را با سفیر آمده به مبدا یا مقصد چک کند، برای پیشگیری از اینگونه حوادث کاربر می تواند سرویس خود را از طریق نرم افزار یا نسخه وب اپلیکیشن با مبدا یا مقصد به اشتراک بگذارد."));
        faqItems.add(new FaqItem("سفیر به بسته آسیب رسانده", ""));

        // The adapter and layout manager are attached only when there is something to show.
        // Otherwise the recycler view stays empty with no adapter.
        if (faqItems!=null&&faqItems.size()>0){
            adapter = new ExpandableTextAdapter(faqItems);
            // The third argument turns on reverse layout, so item 0 sits at the bottom and later
            // items stack above it. This is why the entries are added in the order the comment
            // above describes.
            LinearLayoutManager s=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,true);
            // Keeps the default anchoring, so the reversed list starts filling from the bottom
            // edge.
            s.setStackFromEnd(false);
            // Tells RecyclerView that its own size does not depend on adapter content. Expanding
            // an entry changes that row's height but does not force the recycler view to resize.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // Layout only happens once both the adapter and the layout manager are present, so
            // setting the adapter first causes no early pass.
            recyclerView.setLayoutManager(s);
        }
        // Both buttons share this fragment as listener, and onClick dispatches on their ids.
        callButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        return view;
    }
}
