package org.codepond.wizardroid;

public final class R {
    public static final class id {
        public static final int horizontal_line = 2131231320;

        public static final int step_container;

        public static final int wizard_button_bar = 2131232407;

        public static final int wizard_next_button;

        public static final int wizard_previous_button;

        static {
            step_container = 2131232108;
            wizard_next_button = 2131232408;
            wizard_previous_button = 2131232409;
        }
    }

    public static final class layout {
        public static final int wizard;

        static {
            wizard = 2131362015;
        }
    }

    public static final class string {
        public static final int action_finish;

        public static final int action_next;

        public static final int action_previous;

        static {
            action_finish = 2131558430;
            action_next = 2131558431;
            action_previous = 2131558432;
        }
    }
}
