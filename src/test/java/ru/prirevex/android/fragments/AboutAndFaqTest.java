/*
 * Checks the about and FAQ screens reached from the menu's last group for a mother profile, which
 * @Before stores before starting main. The FAQ list's fifth question opens a details fragment with
 * that question and its answer, and back returns to the list.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;

public class AboutAndFaqTest extends AppTestCase {

    @Before
    public void start() {
        motherProfile(child("Маша", Child.GIRL, daysAgo(100), 52f, 3400));
        startMain();
    }

    @Test
    public void aboutShowsTheApp() {
        assertTrue(openMenu(5, 1) instanceof AboutBuebchenFragment);
        List<String> texts = AppHost.visibleTexts(shown().getView());
        // The first two texts are the screen title and the app name; the third begins the
        // description.
        assertEquals(Arrays.asList("О приложении", "Приревекс"), texts.subList(0, 2));
        assertTrue(texts.get(2).startsWith("Приложение для будущих и молодых мам."));
    }

    @Test
    public void questionOpensItsAnswer() {
        assertTrue(openMenu(5, 2) instanceof FAQFragment);
        ListView questions = (ListView) view(R.id.faq_list_view);
        List<String> titles = AppHost.visibleTexts(questions);
        // The screen's texts start with the title and then the first question; six question rows
        // are visible.
        assertEquals(Arrays.asList("Вопросы и ответы", "Когда нужно встать на учёт в женской консультации?"),
                AppHost.visibleTexts(shown().getView()).subList(0, 2));
        assertEquals(6, titles.size());

        // Position 4 is the fifth question; its details must show a heading, the question and then
        // its answer.
        questions.performItemClick(questions.getChildAt(4), 4, 0);
        idle();
        assertTrue(shown() instanceof FAQDetailsFragment);
        assertEquals(Arrays.asList("Вопрос", "Когда начинать прикорм?", "Всемирная организация здравоохранения рекомендует "
                + "вводить прикорм примерно с 6 месяцев. Сроки и первые продукты обсудите с педиатром."),
                AppHost.visibleTexts(shown().getView()));

        // Back from the details fragment returns to the question list rather than leaving the
        // screen.
        main.onBackPressed();
        idle();
        assertTrue(shown() instanceof FAQFragment);
    }
}
