/*
 * Runs each XML reader over the assets shipped with the app under Robolectric, with no profile set
 * up, and checks counts, item order and chosen fields. Readers that also return categories fill a
 * list passed in by the caller. Article, calendar event and notification items carry ids or
 * periods taken from their files. The assertions hold only while the asset files keep their
 * current content.
 */
package ru.prirevex.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Article;
import ru.prirevex.android.bean.ArticleItem;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.bean.Category;
import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.bean.FAQuestion;
import ru.prirevex.android.bean.HoroscopeItem;
import ru.prirevex.android.bean.HoroscopeMonth;
import ru.prirevex.android.bean.Name;
import ru.prirevex.android.bean.Place;
import ru.prirevex.android.bean.Product;
import ru.prirevex.android.bean.VaccinationItem;
import ru.prirevex.android.bean.WikiNotification;

/**
 * Each reader in xml/ run on its shipped asset returns the items of the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    /**
     * Indexed by Calendar.MONTH, which counts January as 0.
     */
    private static final String[] MONTHS = { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
            "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };

    @Test
    public void audioFaqProductsAndPlaces() {
        Context context = RuntimeEnvironment.getApplication();

        // Eight songs. The first is a karaoke lullaby with multi-line lyrics and a minus track;
        // the second has no minus track, shown by a resource id of 0.
        ArrayList<AudioFile> songs = new AudioListReader(context).retrieveSongList();
        assertEquals(8, songs.size());
        AudioFile lullaby = songs.get(0);
        assertEquals("Баю-баюшки-баю", lullaby.title);
        assertEquals(AudioFile.LULLABIES, lullaby.type);
        assertTrue(lullaby.isKaraoke && lullaby.lyrics.contains("\n"));
        assertEquals(R.raw.audio_lullaby_01, lullaby.fileRes);
        assertTrue(lullaby.fileMinusRes != 0);
        assertEquals(R.raw.audio_lullaby_01_minus, lullaby.fileMinusRes);
        assertEquals(0, songs.get(1).fileMinusRes);
        assertEquals(AudioFile.FAIRY_TALES, songs.get(2).type);
        assertEquals(AudioFile.JOKES, songs.get(4).type);
        assertEquals(AudioFile.MUSIC, songs.get(7).type);

        ArrayList<FAQuestion> faq = new FAQReader(context).retrieveQuestionList();
        assertEquals(6, faq.size());
        assertEquals("Когда нужно встать на учёт в женской консультации?", faq.get(0).title);
        assertEquals("Малыша на грудном вскармливании кормят \"по требованию\", обычно 8–12 раз в сутки, в том числе ночью.",
                faq.get(3).answer);

        ArrayList<Category> productCategories = new ArrayList<Category>();
        // The categories come back through the list passed in, not the return value. The products
        // screen shows these four after its own whole-catalogue row.
        ArrayList<Product> products = new ProductsReader(context).retrieveProductsList(productCategories);
        assertEquals(6, products.size());
        assertEquals(4, productCategories.size());
        assertEquals("Bubchen", products.get(0).brand);
        assertEquals("Ухаживает за кожей живота и груди, помогает сохранить её эластичность.",
                products.get(0).description);
        assertEquals(R.drawable.product_cream, products.get(0).imageResource);
        assertEquals("Кормление", products.get(5).category.title);
        assertEquals("Бутылочка 300 мл с ручками, удобная для малышей от 6 месяцев.", products.get(5).description);

        ArrayList<Category> placeCategories = new ArrayList<Category>();
        // Three categories here; the places screen adds an all-places row, and its unfiltered list
        // draws on these five places.
        ArrayList<Place> places = new PlacesReader(context).retrievePlacesList(placeCategories);
        assertEquals(5, places.size());
        assertEquals(3, placeCategories.size());
        assertEquals("Детская аптека на Тверской", places.get(0).title);
        assertEquals("Аптека", places.get(3).category.title);
        assertEquals(55.764, places.get(0).location.getLatitude(), 1e-6);
    }

    @Test
    public void calendarsDiseasesAndVaccinations() {
        Context context = RuntimeEnvironment.getApplication();

        ArrayList<Desease> deseases = new DeseasesReader(context).retrieveList();
        assertEquals(10, deseases.size());
        assertEquals("Гепатит B", deseases.get(0).name);
        // An item with no link reads as an empty string, not null.
        assertEquals("", deseases.get(6).url);
        // The description keeps its leading non-breaking space from the asset.
        assertEquals("\u00a0— вирусная инфекция, при которой воспаляются слюнные железы. Известна как \"свинка\".",
                deseases.get(9).description);

        ArrayList<VaccinationItem> vaccinations = new VaccinationsReader(context).retrieveList();
        assertEquals(8, vaccinations.size());
        VaccinationItem threeMonths = vaccinations.get(3);
        assertEquals(12, threeMonths.period);
        assertEquals(1234567, threeMonths.id);
        // A vaccination's items mix Integer values and String separators in one list.
        assertEquals(Integer.valueOf(3), threeMonths.items.get(0));
        assertEquals(", ", threeMonths.items.get(1));

        ArrayList<CalendarEvent> pregnancy = new PregnancyCalendarEventReader(context).retrieveEventsList();
        assertEquals(11, pregnancy.size());
        // An event id is the file name, an asterisk and a number. For these events the number is
        // not the list position: index 0 carries 8.
        assertEquals("calendar_pregnancy.xml*8", pregnancy.get(0).id);
        assertEquals("Собрать сумку в роддом", pregnancy.get(8).content);

        ArrayList<CalendarEvent> child = new ChildCalendarEventReader(context).retrieveEventsList();
        assertEquals(8, child.size());
        assertEquals(12, child.get(3).period);
        assertEquals("calendar_child.xml*21", child.get(7).id);
    }

    @Test
    public void horoscopeArticlesNamesAndNotifications() {
        Context context = RuntimeEnvironment.getApplication();

        HoroscopeMonth month = new HoroscopeReader(context).retrieveHoroscopeList().get(0);
        // The first month must be named after the month the test runs in, so this check depends on
        // the date of the run.
        assertEquals(MONTHS[Calendar.getInstance().get(Calendar.MONTH)], month.monthName);
        HashSet<Integer> signs = new HashSet<Integer>();
        for (HoroscopeItem item : month.signes) {
            signs.add(item.zodiacSign);
        }
        assertEquals(12, month.signes.size());
        // Twelve entries with twelve distinct zodiacSign values, so no sign appears twice.
        assertEquals(12, signs.size());
        HoroscopeItem aries = month.signes.get(0);
        assertEquals("04.20", aries.dateTo);
        assertTrue(aries.childHoroscope.startsWith(
                "Маленький Овен энергичен и любопытен: ему нужны подвижные игры, например \"самолётик\". "));

        // Every pregnancy week from 0 to 42 and every child period from 0 to 21 has a file with
        // two articles. The boolean argument tells the two kinds of file apart.
        for (int week = 0; week <= 42; week++) {
            assertEquals(2, new ArticlesReader(context, "info_pregnancy_week_" + week + ".xml", true)
                    .retrieveInfoList().size());
        }
        for (int period = 0; period <= 21; period++) {
            assertEquals(2, new ArticlesReader(context, "info_child_period_" + period + ".xml", false)
                    .retrieveInfoList().size());
        }
        ArrayList<Article> week12 = new ArticlesReader(context, "info_pregnancy_week_12.xml", true).retrieveInfoList();
        assertEquals("Неделя 12: малыш", week12.get(0).title);
        // Article ids follow the same file name, asterisk and number form; here the number is the
        // article's position in the file.
        assertEquals("info_pregnancy_week_12.xml*1", week12.get(1).id);
        List<ArticleItem> items = week12.get(0).infoItems;
        assertEquals(ArticleItem.ITEM_TYPE_EXPANDABLE, items.get(1).type);
        assertEquals(R.drawable.mother_article_1, items.get(2).imageResource);
        ArrayList<Article> period1 = new ArticlesReader(context, "info_child_period_1.xml", false).retrieveInfoList();
        assertEquals(R.drawable.child_article_2, period1.get(0).infoItems.get(2).imageResource);

        // readNames is static and takes the gender constant; each list holds 16 names.
        List<Name> male = NameReader.readNames(context, Name.MALE);
        List<Name> female = NameReader.readNames(context, Name.FEMALE);
        assertEquals(16, male.size());
        assertEquals(16, female.size());
        assertEquals("Александр", male.get(0).name);
        assertEquals("Благодать (др.-евр.)", female.get(2).description);

        ArrayList<WikiNotification> notifications =
                new NotificationReader(context, "notifications.xml").retrieveNotificationsList();
        assertEquals(12, notifications.size());
        assertEquals("pregnancy", notifications.get(0).appPart);
        assertEquals(8, notifications.get(0).period);
        assertEquals("child", notifications.get(11).appPart);
        // The reader must give each notification a positive date.
        assertTrue(notifications.get(0).date > 0);
    }
}
