/*
 * Defines a three-step blind schedule wizard in fixed order: a required time page preset to 10 and
 * 20, a required weekday choice, and a required OPEN or CLOSE choice.
 */
package com.LandaNo.Device.Blind;

import android.content.Context;

import com.igloo.ViewHelper.CustomWizardPage.model.CustomWeekDaysChoicePage;
import com.igloo.ViewHelper.CustomWizardPage.model.TimePage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class BlindScheduleWizardModel extends AbstractWizardModel {
    /**
     * Also used as the title of the OPEN/CLOSE page, so code that looks up that page's answer by
     * title must use this same text.
     */
    public static final String model_option_title = "Blind Option";


    public BlindScheduleWizardModel(Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        return new PageList(
                new TimePage(this, "Set Time")
                        .setTime(10, 20)
                        .setRequired(true),
                new CustomWeekDaysChoicePage(this, "Scheduled Days")
                        .setChoices()
                        .setRequired(true),
                new SingleFixedChoicePage(this, model_option_title)
                        .setChoices("OPEN", "CLOSE")
                        .setRequired(true)
        );
    }
}
