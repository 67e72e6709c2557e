/*
 * Maps one row of the programs table to a JPA entity that links up to a Complex through a lazily
 * loaded many-to-one on parent_id. It owns a list of Frequency rows that are saved and deleted
 * with it. parentId mirrors the foreign key read-only, while the complex reference is what JPA
 * writes. The copy constructor keeps the id for the same row, and getProgram drops id and parentId
 * so the result can be inserted as a new row. Neither copies frequencies or polarityTime.
 */
package Data.Entities;

import Data.Interfaces.DataItem;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.ColumnDefault;

@Entity
@Table(name = "programs")
public class Program implements DataItem {

        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        @Column(name = "id")
        private int id;

        /**
         * Read-only for JPA: the saved parent_id comes from complex, so setParentId changes only
         * the in-memory value.
         */
        @Column(name = "parent_id", insertable=false, updatable=false)
        private int parentId;

        @Column(name = "name")
        private String name;

        @Column(name = "description")
        private String description;

        @Column(name = "short_name")
        private String shortName;

        @Column(name = "modulation")
        private boolean modulation;

        @Column(name = "slide_value")
        private int slideValue;

        /**
         * No constructor or copy path sets polarityTime, so both copies reset it to 0, matching
         * the column default.
         */
        @ColumnDefault("0")
        @Column(name = "polarity_time")
        private int polarityTime;

        @Column(name = "convergence_value")
        private int convergenceValue;

        @Column(name = "pause_value")
        private int pauseValue;

        @Column(name = "order_number")
        private int orderNumber;

        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "parent_id")
        private Complex complex;

        /**
         * Frequency.program owns the foreign key, so a Frequency added here is stored under this
         * Program only once its setParent receives this Program; removing one from the list
         * deletes its row on flush.
         */
        @OneToMany(mappedBy = "program", cascade = CascadeType.ALL, orphanRemoval = true)
        private List<Frequency> frequencies = new ArrayList<Frequency>();

        /**
         * Unlike Complex(), parentId is not set here and stays 0; the strings start empty rather
         * than null.
         */
        public Program() {
                this.name = "";
                this.description = "";
                this.shortName = "";
                this.modulation = false;
                this.slideValue = 0;
                this.convergenceValue = 0;
                this.pauseValue = 0;
                this.orderNumber = 0;
        }

        public Program(int parentId, String name, String description, String shortName, boolean modulation,
                        int slideValue, int convergenceValue, int pauseValue, int orderNumber) {

                this.parentId = parentId;
                this.name = name;
                this.description = description;
                this.shortName = shortName;
                this.modulation = modulation;
                this.slideValue = slideValue;
                this.convergenceValue = convergenceValue;
                this.pauseValue = pauseValue;
                this.orderNumber = orderNumber;

        }

        /**
         * Copies the id and shares the complex reference, so the result stands for the same row;
         * frequencies starts as a new empty list. A source with a null parent gives a copy with
         * complex null, because null passes the cast in setParent.
         */
        public Program(Program program){
                this.id = program.getId();
                this.parentId = program.getParentId();
                this.name = program.getName();
                this.description = program.getDescription();
                this.shortName = program.getShortName();
                this.modulation = program.getModulation();
                this.slideValue = program.getSlideValue();
                this.convergenceValue = program.getConvergenceValue();
                this.pauseValue = program.getPauseValue();
                this.orderNumber = program.getOrderNumber();

                this.setParent(program.getParent());
        }



        /**
         * id and parentId stay 0 from the no-arg constructor, so saving the result inserts a new
         * row. The shared complex reference places that row under the same Complex as the source.
         */
        public static Program getProgram(Program program){
                Program programNew = new Program();

                programNew.name = program.getName();
                programNew.description = program.getDescription();
                programNew.shortName = program.getShortName();

                programNew.modulation = program.getModulation();
                programNew.slideValue = program.getSlideValue();
                programNew.convergenceValue = program.getConvergenceValue();
                programNew.pauseValue = program.getPauseValue();
                programNew.orderNumber = program.getOrderNumber();

                programNew.setParent(program.getParent());

                return programNew;
        }



        @Override
        public int getId() {
                return this.id;
        }

        @Override
        public void setId(int id) {
                this.id = id;
        }

        @Override
        public int getParentId() {
                return this.parentId;
        }

        public Complex getParent(){

                return complex;
        }

        /**
         * Casts without a check: a DataItem that is not a Complex throws ClassCastException, while
         * null clears the link.
         */
        @Override
        public void setParent(DataItem complex) {
                this.complex = (Complex) complex;
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public String getDescription() {
                return this.description;
        }

        public void setDescription(String description) {
                this.description = description;
        }

        public String getShortName() {
                return this.shortName;
        }

        public void setShortName(String shortName) {
                this.shortName = shortName;
        }

        public boolean getModulation() {
                return this.modulation;
        }

        public void setModulation(boolean modulation) {
                this.modulation = modulation;
        }

        public int getSlideValue() {
                return this.slideValue;
        }

        public void setSlideValue(int slideValue) {
                this.slideValue = slideValue;
        }

        public int getConvergenceValue() {
                return this.convergenceValue;
        }

        public void setConvergenceValue(int convergenceValue) {
                this.convergenceValue = convergenceValue;
        }

        public int getPauseValue() {
                return this.pauseValue;
        }

        public void setPauseValue(int pauseValue) {
                this.pauseValue = pauseValue;
        }

        public int getOrderNumber() {
                return this.orderNumber;
        }

        public void setOrderNumber(int orderNumber) {
                this.orderNumber = orderNumber;
        }



        public List<Frequency> getFrequencies() {
                return frequencies;
        }

        /**
         * Reads the same field as getModulation.
         */
        public boolean isModulation() {
                return modulation;
        }

        @Override
        public void setParentId(int complexId) {
                this.parentId = complexId;

        }

        public int getPolarityTime() {
                return polarityTime;
        }

        public void setPolarityTime(int polarityTime) {
                this.polarityTime = polarityTime;
        }

        /**
         * Hibernate tracks this orphan-removal collection by instance, so on a managed Program,
         * swapping in a new list rather than changing the existing one makes Hibernate fail at
         * flush.
         */
        public void setFrequencies(List<Frequency> frequencies) {
                this.frequencies = frequencies;
        }
}
